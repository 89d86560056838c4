/*
 * Copies views from BaseWebActivity's inflated layout into its four bound fields, and clears them
 * again on unbind. bind looks up every id as a required view, so a layout without one of them
 * fails at bind time. Only the web view is cast to its declared field type; the other three stay
 * plain View references.
 */
package com.drasato.sq.base;

import android.view.View;

import butterknife.ButterKnife;

import com.drasato.sq.R;
import com.drasato.sq.webview.ProgressWebView;

public class BaseWebActivity$$ViewBinder<T extends BaseWebActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.baseweb_webview, "field 'mWebView'");
        target.mWebView = finder.castView(view, R.id.baseweb_webview, "field 'mWebView'");
        view = finder.findRequiredView(source, R.id.search_back, "field 'search_back'");
        target.search_back = view;
        view = finder.findRequiredView(source, R.id.main_refresh, "field 'main_refresh'");
        target.main_refresh = view;
        view = finder.findRequiredView(source, R.id.head_close, "field 'head_close'");
        target.head_close = view;
    }

    @Override
    public void unbind(T target) {
        target.mWebView = null;
        target.search_back = null;
        target.main_refresh = null;
        target.head_close = null;
    }
}
