/*
 * Binds MyfansActivity's @Bind fields to views. bind looks up each id in the given source, casts
 * the view to the field's type and assigns it, and unbind sets the same fields back to null. Every
 * view is required, so a layout missing one of these ids makes binding fail, naming the field
 * given here.
 */
package com.drasato.sq.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.drasato.sq.R;

@SuppressWarnings({"unchecked", "ConstantConditions"})
public class MyfansActivity$$ViewBinder<T extends com.drasato.sq.activity.MyfansActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The quoted text names the field in the failure message when the id is absent, and castView
    // uses it the same way when the view's type does not match.
    view = finder.findRequiredView(source, R.id.fanliorder_recyclerview, "field 'mRecycler'");
    target.mRecycler = finder.castView(view, R.id.fanliorder_recyclerview, "field 'mRecycler'");
    view = finder.findRequiredView(source, R.id.order_swipe_refresh, "field 'order_swipe_refresh'");
    target.order_swipe_refresh = finder.castView(view, R.id.order_swipe_refresh, "field 'order_swipe_refresh'");
    view = finder.findRequiredView(source, R.id.head_back, "field 'head_back'");
    target.head_back = finder.castView(view, R.id.head_back, "field 'head_back'");
    view = finder.findRequiredView(source, R.id.loading, "field 'loading'");
    target.loading = finder.castView(view, R.id.loading, "field 'loading'");
    view = finder.findRequiredView(source, R.id.no_datas, "field 'no_datas'");
    target.no_datas = finder.castView(view, R.id.no_datas, "field 'no_datas'");
    // Each pair of lines repeats the same lookup, cast and assign for one field; a new @Bind field
    // needs its own pair here and a matching null in unbind.
    view = finder.findRequiredView(source, R.id.bt_to_top, "field 'toTop'");
    target.toTop = finder.castView(view, R.id.bt_to_top, "field 'toTop'");
    view = finder.findRequiredView(source, R.id.progressBar2, "field 'progressBar2'");
    target.progressBar2 = finder.castView(view, R.id.progressBar2, "field 'progressBar2'");
    view = finder.findRequiredView(source, R.id.no_net, "field 'no_net'");
    target.no_net = finder.castView(view, R.id.no_net, "field 'no_net'");
    view = finder.findRequiredView(source, R.id.btn_reloading, "field 'btn_reloading'");
    target.btn_reloading = finder.castView(view, R.id.btn_reloading, "field 'btn_reloading'");
    view = finder.findRequiredView(source, R.id.loading_tex, "field 'load_text'");
    target.load_text = finder.castView(view, R.id.loading_tex, "field 'load_text'");
  }

  @Override
  public void unbind(T target) {
    // Drops every view reference bound above, so these fields must not be used again until bind
    // runs; fields without @Bind, such as dialog, are left unchanged.
    target.mRecycler = null;
    target.order_swipe_refresh = null;
    target.head_back = null;
    target.loading = null;
    target.no_datas = null;
    target.toTop = null;
    target.progressBar2 = null;
    target.no_net = null;
    target.btn_reloading = null;
    target.load_text = null;
  }
}
