/*
 * Binds the web view, back, close, share and refresh views of AlibcWebActivity's layout to its
 * fields, and unbind sets them all back to null so the activity keeps no view references.
 */
package com.drasato.sq.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.drasato.sq.R;
import com.drasato.sq.webview.ProgressWebView;

public class AlibcWebActivity$$ViewBinder<T extends AlibcWebActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.baseweb_webview, "field 'mWebView'");
    target.mWebView = finder.castView(view, R.id.baseweb_webview, "field 'mWebView'");
    view = finder.findRequiredView(source, R.id.search_back, "field 'search_back'");
    target.search_back = view;
    view = finder.findRequiredView(source, R.id.head_close, "field 'close'");
    target.close = view;
    // The share view needs no cast because its field is a plain View; only the web view goes
    // through castView.
    view = finder.findRequiredView(source, R.id.head_share, "field 'share'");
    target.share = view;
    view = finder.findRequiredView(source, R.id.head_refesh, "field 'refesh'");
    target.refesh = view;
  }

  @Override
  public void unbind(T target) {
    target.mWebView = null;
    target.search_back = null;
    target.close = null;
    target.share = null;
    target.refesh = null;
  }
}
