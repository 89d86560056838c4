/*
 * Binds AlibcCartActivity's six view fields from the layout by id, and clears them again. bind
 * finds each view with findRequiredView, passing a field description for the message used when the
 * id is absent. castView then converts the view to the field's type. unbind sets the same six
 * fields back to null.
 */
package com.drasato.sq.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.drasato.sq.R;
import com.drasato.sq.view.dotstextview.DotsTextView;
import com.drasato.sq.view.shapeloading.LoadingView;
import com.drasato.sq.webview.CommonWebView;

/**
 * The type parameter lets the same binder fill any AlibcCartActivity or subclass passed in as
 * target.
 */
public class AlibcCartActivity$$ViewBinder<T extends com.drasato.sq.activity.AlibcCartActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = (View) finder.findRequiredView(source, R.id.cart_webview, "field 'mWebView'");
        target.mWebView = (CommonWebView) finder.castView(view, R.id.cart_webview, "field 'mWebView'");
        view = (View) finder.findRequiredView(source, R.id.cart_dots_anim, "field 'cart_dots_anim'");
        target.cart_dots_anim = (DotsTextView) finder.castView(view, R.id.cart_dots_anim, "field 'cart_dots_anim'");
        view = (View) finder.findRequiredView(source, R.id.loadView, "field 'loadView'");
        target.loadView = (LoadingView) finder.castView(view, R.id.loadView, "field 'loadView'");
        // search_back and close are declared as plain View, so the found view is assigned without
        // a castView step.
        view = (View) finder.findRequiredView(source, R.id.search_back,"field 'search_back'");
        target.search_back = view;
        view = (View) finder.findRequiredView(source, R.id.drasato_title,"field 'drasato_title'");
        target.drasato_title = (TextView) finder.castView(view, R.id.drasato_title, "field 'drasato_title'");
        view = (View) finder.findRequiredView(source, R.id.head_close,"field 'close'");
        target.close = view;
    }

    @Override
    public void unbind(T target) {
        // Nulling drops the activity's references to the bound views once unbinding happens.
        target.mWebView = null;
        target.cart_dots_anim = null;
        target.loadView = null;
        target.search_back = null;
        target.drasato_title = null;
        target.close = null;
    }
}
