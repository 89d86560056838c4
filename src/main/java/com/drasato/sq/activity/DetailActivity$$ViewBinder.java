/*
 * Assigns DetailActivity's @Bind view fields from the inflated layout and clears them again. bind
 * looks up each id with finder.findRequiredView, which fails with the quoted field name when the
 * id is absent, then casts the view to the field's declared type through castView. unbind sets
 * every one of those fields back to null.
 */
package com.drasato.sq.activity;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;

import com.drasato.sq.R;
import com.drasato.sq.view.CustomScrollView;
import com.drasato.sq.view.SlideShowView;

/**
 * The type parameter accepts DetailActivity or any subclass, so the same binder fills the
 * inherited fields of a subclass.
 */
public class DetailActivity$$ViewBinder<T extends DetailActivity> implements ButterKnife.ViewBinder<T> {
    /**
     * Every view is required: a layout without one of these ids fails here, naming the field,
     * instead of leaving a null field that would fail later in setupFromItem or bindListeners.
     */
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // The field name string is only used in the failure message; the id decides which view is
        // found.
        view = finder.findRequiredView(source, R.id.detail_loading, "field 'detail_loading'");
        target.detail_loading = (LinearLayout) finder.castView(view, R.id.detail_loading, "field 'detail_loading'");
        view = finder.findRequiredView(source, R.id.detail_ct_sv, "field 'detail_ct_sv'");
        target.detail_ct_sv = (CustomScrollView) finder.castView(view, R.id.detail_ct_sv, "field 'detail_ct_sv'");
        view = finder.findRequiredView(source, R.id.detail_head_main, "field 'detail_head_main'");
        target.detail_head_main = (FrameLayout) finder.castView(view, R.id.detail_head_main, "field 'detail_head_main'");
        view = finder.findRequiredView(source, R.id.detail_head_while, "field 'detail_head_while'");
        target.detail_head_while = (LinearLayout) finder.castView(view, R.id.detail_head_while, "field 'detail_head_while'");
        view = finder.findRequiredView(source, R.id.detail_back_white, "field 'detail_back_white'");
        target.detail_back_white = (LinearLayout) finder.castView(view, R.id.detail_back_white, "field 'detail_back_white'");
        view = finder.findRequiredView(source, R.id.detail_back_gray, "field 'detail_back_gray'");
        target.detail_back_gray = (LinearLayout) finder.castView(view, R.id.detail_back_gray, "field 'detail_back_gray'");
        view = finder.findRequiredView(source, R.id.detail_hd_mid_bb, "field 'detail_hd_mid_bb'");
        target.detail_hd_mid_bb = (RelativeLayout) finder.castView(view, R.id.detail_hd_mid_bb, "field 'detail_hd_mid_bb'");
        view = finder.findRequiredView(source, R.id.detail_hd_mid_pj, "field 'detail_hd_mid_pj'");
        target.detail_hd_mid_pj = (RelativeLayout) finder.castView(view, R.id.detail_hd_mid_pj, "field 'detail_hd_mid_pj'");
        view = finder.findRequiredView(source, R.id.detail_hd_mid_xq, "field 'detail_hd_mid_xq'");
        target.detail_hd_mid_xq = (RelativeLayout) finder.castView(view, R.id.detail_hd_mid_xq, "field 'detail_hd_mid_xq'");
        view = finder.findRequiredView(source, R.id.detail_hd_mid_tj, "field 'detail_hd_mid_tj'");
        target.detail_hd_mid_tj = (RelativeLayout) finder.castView(view, R.id.detail_hd_mid_tj, "field 'detail_hd_mid_tj'");
        view = finder.findRequiredView(source, R.id.detail_slide_view, "field 'detail_slide_view'");
        target.detail_slide_view = (SlideShowView) finder.castView(view, R.id.detail_slide_view, "field 'detail_slide_view'");
        view = finder.findRequiredView(source, R.id.detail_isshipin, "field 'detail_isshipin'");
        target.detail_isshipin = (LinearLayout) finder.castView(view, R.id.detail_isshipin, "field 'detail_isshipin'");
        view = finder.findRequiredView(source, R.id.detail_ispics, "field 'detail_ispics'");
        target.detail_ispics = (LinearLayout) finder.castView(view, R.id.detail_ispics, "field 'detail_ispics'");
        // bt_to_top is declared as a plain View, so it is assigned without a castView call.
        view = finder.findRequiredView(source, R.id.bt_to_top, "field 'bt_to_top'");
        target.bt_to_top = view;
    }

    /**
     * Clears exactly the fields that bind assigned, so a view used after unbind fails with a
     * NullPointerException rather than touching a detached layout.
     */
    @Override public void unbind(T target) {
        target.detail_loading = null;
        target.detail_ct_sv = null;
        target.detail_head_main = null;
        target.detail_head_while = null;
        target.detail_back_white = null;
        target.detail_back_gray = null;
        target.detail_hd_mid_bb = null;
        target.detail_hd_mid_pj = null;
        target.detail_hd_mid_xq = null;
        target.detail_hd_mid_tj = null;
        target.detail_slide_view = null;
        target.detail_isshipin = null;
        target.detail_ispics = null;
        target.bt_to_top = null;
    }
}
