/*
 * Attaches DetailExActivity's twenty-two view fields to the views of its layout and detaches them
 * again. bind resolves each id through findRequiredView, which takes a field description for its
 * error message, and mostly passes the view through castView to the declared field type. Those
 * types include the project's own CustomScrollView, SlideShowView, BreatheView and ToggleButton.
 * unbind nulls the same fields in the same order, so any activity code that reaches one of them
 * afterwards sees null. A new bound field must be added to both methods with a matching id and
 * type.
 */
package com.drasato.sq.activity;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.drasato.sq.R;
import com.drasato.sq.view.BreatheView;
import com.drasato.sq.view.CustomScrollView;
import com.drasato.sq.view.SlideShowView;
import com.drasato.sq.view.ToggleButton;

public class DetailExActivity$$ViewBinder<T extends DetailExActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        // findRequiredView throws when the id is absent, naming the field from its last argument,
        // so the layout must contain every id listed here. Fields assigned before a failing line
        // stay set.
        target.detail_loading = (LinearLayout) finder.castView((View) finder.findRequiredView(source, R.id.detail_loading, "field 'detail_loading'"), R.id.detail_loading, "field 'detail_loading'");
        target.detail_ct_sv = (CustomScrollView) finder.castView((View) finder.findRequiredView(source, R.id.detail_ct_sv, "field 'detail_ct_sv'"), R.id.detail_ct_sv, "field 'detail_ct_sv'");
        target.detail_head_main = (FrameLayout) finder.castView((View) finder.findRequiredView(source, R.id.detail_head_main, "field 'detail_head_main'"), R.id.detail_head_main, "field 'detail_head_main'");
        target.detail_head_while = (LinearLayout) finder.castView((View) finder.findRequiredView(source, R.id.detail_head_while, "field 'detail_head_while'"), R.id.detail_head_while, "field 'detail_head_while'");
        target.detail_back_white = (LinearLayout) finder.castView((View) finder.findRequiredView(source, R.id.detail_back_white, "field 'detail_back_white'"), R.id.detail_back_white, "field 'detail_back_white'");
        target.detail_back_gray = (LinearLayout) finder.castView((View) finder.findRequiredView(source, R.id.detail_back_gray, "field 'detail_back_gray'"), R.id.detail_back_gray, "field 'detail_back_gray'");
        target.detail_hd_mid_bb = (RelativeLayout) finder.castView((View) finder.findRequiredView(source, R.id.detail_hd_mid_bb, "field 'detail_hd_mid_bb'"), R.id.detail_hd_mid_bb, "field 'detail_hd_mid_bb'");
        target.detail_hd_mid_pj = (RelativeLayout) finder.castView((View) finder.findRequiredView(source, R.id.detail_hd_mid_pj, "field 'detail_hd_mid_pj'"), R.id.detail_hd_mid_pj, "field 'detail_hd_mid_pj'");
        target.detail_hd_mid_xq = (RelativeLayout) finder.castView((View) finder.findRequiredView(source, R.id.detail_hd_mid_xq, "field 'detail_hd_mid_xq'"), R.id.detail_hd_mid_xq, "field 'detail_hd_mid_xq'");
        target.detail_hd_mid_tj = (RelativeLayout) finder.castView((View) finder.findRequiredView(source, R.id.detail_hd_mid_tj, "field 'detail_hd_mid_tj'"), R.id.detail_hd_mid_tj, "field 'detail_hd_mid_tj'");
        // The cast to SlideShowView, like the casts to the other project view types, fails if the
        // layout declares a different class under this id.
        target.detail_slide_view = (SlideShowView) finder.castView((View) finder.findRequiredView(source, R.id.detail_slide_view, "field 'detail_slide_view'"), R.id.detail_slide_view, "field 'detail_slide_view'");
        target.detail_isshipin = (LinearLayout) finder.castView((View) finder.findRequiredView(source, R.id.detail_isshipin, "field 'detail_isshipin'"), R.id.detail_isshipin, "field 'detail_isshipin'");
        target.detail_ispics = (LinearLayout) finder.castView((View) finder.findRequiredView(source, R.id.detail_ispics, "field 'detail_ispics'"), R.id.detail_ispics, "field 'detail_ispics'");
        // bt_to_top is bound as a plain View, so it skips castView and accepts any view class at
        // that id.
        target.bt_to_top = (View) finder.findRequiredView(source, R.id.bt_to_top, "field 'bt_to_top'");
        target.detail_cha_max = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.detail_cha_max, "field 'detail_cha_max'"), R.id.detail_cha_max, "field 'detail_cha_max'");
        target.detail_lingquan_bt_linquan = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.detail_lingquan_bt_linquan, "field 'detail_lingquan_bt_linquan'"), R.id.detail_lingquan_bt_linquan, "field 'detail_lingquan_bt_linquan'");
        target.detail_linquan = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.detail_linquan, "field 'detail_linquan'"), R.id.detail_linquan, "field 'detail_linquan'");
        target.detail_share_txt = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.detail_share_txt, "field 'detail_share_txt'"), R.id.detail_share_txt, "field 'detail_share_txt'");

        target.detail_up_ct = (LinearLayout) finder.castView((View) finder.findRequiredView(source, R.id.detail_up_ct, "field 'detail_up_ct'"), R.id.detail_up_ct, "field 'detail_up_ct'");
        target.detail_bijia_warning = (BreatheView) finder.castView((View) finder.findRequiredView(source, R.id.detail_bijia_warning, "field 'detail_bijia_warning'"), R.id.detail_bijia_warning, "field 'detail_bijia_warning'");
        target.detail_bijia = (FrameLayout) finder.castView((View) finder.findRequiredView(source, R.id.detail_bijia, "field 'detail_bijia'"), R.id.detail_bijia, "field 'detail_bijia'");
        // ToggleButton here is the project's com.drasato.sq.view class, not the Android widget,
        // as the import shows.
        target.detail_togglebutton = (ToggleButton) finder.castView((View) finder.findRequiredView(source, R.id.detail_togglebutton, "field 'detail_togglebutton'"), R.id.detail_togglebutton, "field 'detail_togglebutton'");
    }

    /**
     * Nulling every field mirrors bind one for one. A field left out here would keep holding its
     * view after unbind.
     */
    @Override
    public void unbind(T target) {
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
        target.detail_cha_max = null;
        target.detail_lingquan_bt_linquan = null;
        target.detail_linquan = null;
        target.detail_share_txt = null;
        target.detail_up_ct = null;
        target.detail_bijia_warning = null;
        target.detail_bijia = null;
        target.detail_togglebutton = null;
    }
}
