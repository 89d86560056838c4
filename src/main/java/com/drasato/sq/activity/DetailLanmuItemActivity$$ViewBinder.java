/*
 * Binds the @Bind fields of DetailLanmuItemActivity with ButterKnife and clears them again. bind
 * looks up each id in the given source object through the finder, requiring the view to exist, and
 * castView checks it against the field's declared type before assignment. unbind sets the same
 * seventeen fields back to null, leaving the views the activity finds itself with findViewById
 * untouched.
 */
package com.drasato.sq.activity;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.drasato.sq.R;
import com.drasato.sq.view.CustomScrollView;
import com.drasato.sq.view.SlideShowView;

/**
 * Typed on any subclass of the activity, so the fields declared there are filled for subclasses as
 * well.
 */
public class DetailLanmuItemActivity$$ViewBinder<T extends DetailLanmuItemActivity> implements ButterKnife.ViewBinder<T>
{
    /**
     * obj is the source the finder searches; each line passes the id and a "field '...'"
     * description to both finder calls so the field can be identified.
     */
    @Override
    public void bind(ButterKnife.Finder finder, T t, Object obj)
    {
        t.detail_loading = (LinearLayout) finder.castView((View) finder.findRequiredView(obj, R.id.detail_loading, "field 'detail_loading'"), R.id.detail_loading, "field 'detail_loading'");
        t.detail_ct_sv = (CustomScrollView) finder.castView((View) finder.findRequiredView(obj, R.id.detail_ct_sv, "field 'detail_ct_sv'"), R.id.detail_ct_sv, "field 'detail_ct_sv'");
        t.detail_head_main = (FrameLayout) finder.castView((View) finder.findRequiredView(obj, R.id.detail_head_main, "field 'detail_head_main'"), R.id.detail_head_main, "field 'detail_head_main'");
        t.detail_head_while = (LinearLayout) finder.castView((View) finder.findRequiredView(obj, R.id.detail_head_while, "field 'detail_head_while'"), R.id.detail_head_while, "field 'detail_head_while'");
        t.detail_back_white = (LinearLayout) finder.castView((View) finder.findRequiredView(obj, R.id.detail_back_white, "field 'detail_back_white'"), R.id.detail_back_white, "field 'detail_back_white'");
        t.detail_back_gray = (LinearLayout) finder.castView((View) finder.findRequiredView(obj, R.id.detail_back_gray, "field 'detail_back_gray'"), R.id.detail_back_gray, "field 'detail_back_gray'");
        t.detail_hd_mid_bb = (RelativeLayout) finder.castView((View) finder.findRequiredView(obj, R.id.detail_hd_mid_bb, "field 'detail_hd_mid_bb'"), R.id.detail_hd_mid_bb, "field 'detail_hd_mid_bb'");
        t.detail_hd_mid_pj = (RelativeLayout) finder.castView((View) finder.findRequiredView(obj, R.id.detail_hd_mid_pj, "field 'detail_hd_mid_pj'"), R.id.detail_hd_mid_pj, "field 'detail_hd_mid_pj'");
        t.detail_hd_mid_xq = (RelativeLayout) finder.castView((View) finder.findRequiredView(obj, R.id.detail_hd_mid_xq, "field 'detail_hd_mid_xq'"), R.id.detail_hd_mid_xq, "field 'detail_hd_mid_xq'");
        t.detail_hd_mid_tj = (RelativeLayout) finder.castView((View) finder.findRequiredView(obj, R.id.detail_hd_mid_tj, "field 'detail_hd_mid_tj'"), R.id.detail_hd_mid_tj, "field 'detail_hd_mid_tj'");
        t.detail_slide_view = (SlideShowView) finder.castView((View) finder.findRequiredView(obj, R.id.detail_slide_view, "field 'detail_slide_view'"), R.id.detail_slide_view, "field 'detail_slide_view'");
        t.detail_isshipin = (LinearLayout) finder.castView((View) finder.findRequiredView(obj, R.id.detail_isshipin, "field 'detail_isshipin'"), R.id.detail_isshipin, "field 'detail_isshipin'");
        t.detail_ispics = (LinearLayout) finder.castView((View) finder.findRequiredView(obj, R.id.detail_ispics, "field 'detail_ispics'"), R.id.detail_ispics, "field 'detail_ispics'");
        // bt_to_top is declared as a plain View, so it is assigned straight from findRequiredView
        // with no castView step.
        t.bt_to_top = (View) finder.findRequiredView(obj, R.id.bt_to_top, "field 'bt_to_top'");
        t.detail_lingquan_bt_linquan = (TextView) finder.castView((View) finder.findRequiredView(obj, R.id.detail_lingquan_bt_linquan, "field 'detail_lingquan_bt_linquan'"), R.id.detail_lingquan_bt_linquan, "field 'detail_lingquan_bt_linquan'");
        t.detail_linquan = (TextView) finder.castView((View) finder.findRequiredView(obj, R.id.detail_linquan, "field 'detail_linquan'"), R.id.detail_linquan, "field 'detail_linquan'");
        t.detail_share_txt = (TextView) finder.castView((View) finder.findRequiredView(obj, R.id.detail_share_txt, "field 'detail_share_txt'"), R.id.detail_share_txt, "field 'detail_share_txt'");
    }

    @Override
    public void unbind(T t) {
        // After this the activity must not use these fields; each is cleared in the same order
        // bind assigned it.
        t.detail_loading = null;
        t.detail_ct_sv = null;
        t.detail_head_main = null;
        t.detail_head_while = null;
        t.detail_back_white = null;
        t.detail_back_gray = null;
        t.detail_hd_mid_bb = null;
        t.detail_hd_mid_pj = null;
        t.detail_hd_mid_xq = null;
        t.detail_hd_mid_tj = null;
        t.detail_slide_view = null;
        t.detail_isshipin = null;
        t.detail_ispics = null;
        t.bt_to_top = null;
        t.detail_lingquan_bt_linquan = null;
        t.detail_linquan = null;
        t.detail_share_txt = null;
    }
}
