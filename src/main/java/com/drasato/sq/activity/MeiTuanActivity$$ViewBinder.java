/*
 * Copies ten views from the inflated layout into the matching fields of a MeiTuanActivity, and
 * clears those fields again on unbind. bind must run before any code reads the fields, and after
 * unbind every one of them is null.
 */
package com.drasato.sq.activity;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.drasato.sq.R;

/**
 * T is bounded by MeiTuanActivity so the assignments below can write its package-visible fields
 * directly. The same binder works for any subclass.
 */
public class MeiTuanActivity$$ViewBinder<T extends MeiTuanActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails when source has no view with this id. The quoted field name is the
    // text ButterKnife puts in that failure, and castView uses it the same way when the view is
    // not of the field's type.
    view = finder.findRequiredView(source, R.id.wm_mt_hongbao, "field 'wm_mt_hongbao'");
    target.wm_mt_hongbao = finder.castView(view, R.id.wm_mt_hongbao, "field 'wm_mt_hongbao'");
    view = finder.findRequiredView(source, R.id.wm_mt_shangchao, "field 'wm_mt_shangchao'");
    target.wm_mt_shangchao = finder.castView(view, R.id.wm_mt_shangchao, "field 'wm_mt_shangchao'");
    view = finder.findRequiredView(source, R.id.wm_mt_share_hb, "field 'wm_mt_share_hb'");
    target.wm_mt_share_hb = finder.castView(view, R.id.wm_mt_share_hb, "field 'wm_mt_share_hb'");
    view = finder.findRequiredView(source, R.id.wm_mt_share_shangchao, "field 'wm_mt_share_shangchao'");
    target.wm_mt_share_shangchao = finder.castView(view, R.id.wm_mt_share_shangchao, "field 'wm_mt_share_shangchao'");
    view = finder.findRequiredView(source, R.id.wm_elm_hongbao, "field 'wm_elm_hongbao'");
    target.wm_elm_hongbao = finder.castView(view, R.id.wm_elm_hongbao, "field 'wm_elm_hongbao'");
    view = finder.findRequiredView(source, R.id.wm_elm_shuguo, "field 'wm_elm_shuguo'");
    target.wm_elm_shuguo = finder.castView(view, R.id.wm_elm_shuguo, "field 'wm_elm_shuguo'");
    view = finder.findRequiredView(source, R.id.wm_elm_hb_share, "field 'wm_elm_hb_share'");
    target.wm_elm_hb_share = finder.castView(view, R.id.wm_elm_hb_share, "field 'wm_elm_hb_share'");
    view = finder.findRequiredView(source, R.id.wm_elm_gs_share, "field 'wm_elm_gs_share'");
    target.wm_elm_gs_share = finder.castView(view, R.id.wm_elm_gs_share, "field 'wm_elm_gs_share'");
    view = finder.findRequiredView(source, R.id.head_back, "field 'head_back'");
    target.head_back = finder.castView(view, R.id.head_back, "field 'head_back'");
    view = finder.findRequiredView(source, R.id.wm_jiaocheng, "field 'wm_jiaocheng'");
    target.wm_jiaocheng = finder.castView(view, R.id.wm_jiaocheng, "field 'wm_jiaocheng'");
  }

  /**
   * Drops every reference set in bind, so the target no longer holds the views; reading any of
   * these fields afterwards yields null.
   */
  @Override public void unbind(T target) {
    target.wm_mt_hongbao = null;
    target.wm_mt_shangchao = null;
    target.wm_mt_share_hb = null;
    target.wm_mt_share_shangchao = null;
    target.wm_elm_hongbao = null;
    target.wm_elm_shuguo = null;
    target.wm_elm_hb_share = null;
    target.wm_elm_gs_share = null;
    target.head_back = null;
    target.wm_jiaocheng = null;
  }
}
