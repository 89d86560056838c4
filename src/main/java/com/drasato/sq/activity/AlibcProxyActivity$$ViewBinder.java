/*
 * Wires the views of AlibcProxyActivity's layout into its package-private fields and clears them
 * again, so bind must run after the layout is set and unbind drops every view reference the
 * activity holds.
 */
package com.drasato.sq.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.drasato.sq.R;
import com.drasato.sq.webview.ProgressWebView;

public class AlibcProxyActivity$$ViewBinder<T extends AlibcProxyActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws when the id is missing, naming the field from the description
    // string; castView then converts the view to the field's own type.
    view = finder.findRequiredView(source, R.id.baseweb_webview, "field 'mWebView'");
    target.mWebView = finder.castView(view, R.id.baseweb_webview, "field 'mWebView'");
    view = finder.findRequiredView(source, R.id.search_back, "field 'search_back'");
    target.search_back = view;
    view = finder.findRequiredView(source, R.id.drasato_title, "field 'drasato_title'");
    target.drasato_title = finder.castView(view, R.id.drasato_title, "field 'drasato_title'");
    view = finder.findRequiredView(source, R.id.head_close, "field 'close'");
    target.close = view;
    view = finder.findRequiredView(source, R.id.head_refesh, "field 'refesh'");
    target.refesh = view;
  }

  @Override
  public void unbind(T target) {
    target.mWebView = null;
    target.search_back = null;
    target.drasato_title = null;
    target.close = null;
    target.refesh = null;
  }
}
