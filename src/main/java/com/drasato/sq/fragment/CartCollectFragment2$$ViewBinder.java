/*
 * Binds the five view fields of CartCollectFragment2 for the view-binding library and releases
 * them again. bind finds each view by its resource id in the source and casts it to the field's
 * type. unbind sets the same fields to null.
 */
package com.drasato.sq.fragment;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.drasato.sq.R;
import com.drasato.sq.view.dotstextview.DotsTextView;
import com.drasato.sq.view.shapeloading.LoadingView;

public class CartCollectFragment2$$ViewBinder<T extends CartCollectFragment2> implements ButterKnife.ViewBinder<T> {

    /**
     * Each lookup uses findRequiredView, so the library reports a missing id as an error that
     * names the quoted field. Each view is cast to the field's declared type before it is
     * assigned.
     */
    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = (View) finder.findRequiredView(source, R.id.cart_dots_anim, "field 'cart_dots_anim'");
        target.cart_dots_anim = (DotsTextView) finder.castView(view, R.id.cart_dots_anim, "field 'cart_dots_anim'");
        view = (View) finder.findRequiredView(source, R.id.loadView, "field 'loadAnim'");
        target.loadAnim = (LoadingView) finder.castView(view, R.id.loadView, "field 'loadAnim'");
        view = (View) finder.findRequiredView(source, R.id.cart_refresh, "field 'cart_refresh'");
        target.cart_refresh = (LinearLayout) finder.castView(view, R.id.cart_refresh, "field 'cart_refresh'");
        view = (View) finder.findRequiredView(source, R.id.cart_show_text, "field 'cart_show_text'");
        target.cart_show_text = (TextView) finder.castView(view, R.id.cart_show_text, "field 'cart_show_text'");
        view = (View) finder.findRequiredView(source, R.id.recyclerList, "field 'mRecycler'");
        target.mRecycler = (RecyclerView) finder.castView(view, R.id.recyclerList, "field 'mRecycler'");
    }

    /**
     * Nulls the same five fields that bind set, so the fragment no longer holds references into
     * the view tree.
     */
    @Override
    public void unbind(T target) {
        target.cart_dots_anim = null;
        target.loadAnim = null;
        target.cart_refresh = null;
        target.cart_show_text = null;
        target.mRecycler = null;
    }
}
