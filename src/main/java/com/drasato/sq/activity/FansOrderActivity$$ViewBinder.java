/*
 * Binds FansOrderActivity's annotated view fields to views found in the layout by id, and clears
 * them again on unbind. bind runs each lookup through findRequiredView, which receives the field
 * name for its error message, and then passes the view to castView for the field's type. unbind
 * nulls every field so the activity no longer holds the views.
 */
package com.drasato.sq.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.drasato.sq.R;

public class FansOrderActivity$$ViewBinder<T extends FansOrderActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.fanliorder_recyclerview, "field 'mRecycler'");
    target.mRecycler = finder.castView(view, R.id.fanliorder_recyclerview, "field 'mRecycler'");
    view = finder.findRequiredView(source, R.id.order_swipe_refresh, "field 'order_swipe_refresh'");
    target.order_swipe_refresh = finder.castView(view, R.id.order_swipe_refresh, "field 'order_swipe_refresh'");
    view = finder.findRequiredView(source, R.id.head_back, "field 'head_back'");
    target.head_back = finder.castView(view, R.id.head_back, "field 'head_back'");
    view = finder.findRequiredView(source, R.id.question_box, "field 'question_box'");
    target.question_box = finder.castView(view, R.id.question_box, "field 'question_box'");
    view = finder.findRequiredView(source, R.id.loading, "field 'loading'");
    target.loading = finder.castView(view, R.id.loading, "field 'loading'");
    view = finder.findRequiredView(source, R.id.no_datas, "field 'no_datas'");
    target.no_datas = finder.castView(view, R.id.no_datas, "field 'no_datas'");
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

  /**
   * Nulls exactly the eleven fields set in bind; any view field read after this is null.
   */
  @Override public void unbind(T target) {
    target.mRecycler = null;
    target.order_swipe_refresh = null;
    target.head_back = null;
    target.question_box = null;
    target.loading = null;
    target.no_datas = null;
    target.toTop = null;
    target.progressBar2 = null;
    target.no_net = null;
    target.btn_reloading = null;
    target.load_text = null;
  }
}
