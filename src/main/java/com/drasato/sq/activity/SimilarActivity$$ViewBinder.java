/*
 * Fills SimilarActivity's @Bind fields from a layout and clears them again. bind looks up each
 * view by id with findRequiredView, which fails with an error naming the field when the id is
 * missing, and casts it to the field's declared type; unbind sets the same fields back to null.
 */
package com.drasato.sq.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.drasato.sq.R;

public class SimilarActivity$$ViewBinder<T extends com.drasato.sq.activity.SimilarActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.search_back, "field 'search_back'");
    target.search_back = view;
    view = finder.findRequiredView(source, R.id.search_title, "field 'search_title'");
    target.search_title = finder.castView(view, R.id.search_title, "field 'search_title'");
    view = finder.findRequiredView(source, R.id.pull_refresh_grid, "field 'pullRefreshGrid'");
    target.pullRefreshGrid = finder.castView(view, R.id.pull_refresh_grid, "field 'pullRefreshGrid'");
    view = finder.findRequiredView(source, R.id.sou_click, "field 'sou_click'");
    target.sou_click = view;
    view = finder.findRequiredView(source, R.id.bt_to_top, "field 'toTop'");
    target.toTop = finder.castView(view, R.id.bt_to_top, "field 'toTop'");
    view = finder.findRequiredView(source, R.id.loading, "field 'prgBarLayout'");
    target.prgBarLayout = finder.castView(view, R.id.loading, "field 'prgBarLayout'");
    view = finder.findRequiredView(source, R.id.progressBar2, "field 'progressBar2'");
    target.progressBar2 = finder.castView(view, R.id.progressBar2, "field 'progressBar2'");
    view = finder.findRequiredView(source, R.id.no_net, "field 'no_net'");
    target.no_net = finder.castView(view, R.id.no_net, "field 'no_net'");
    view = finder.findRequiredView(source, R.id.btn_reloading, "field 'btn_reloading'");
    target.btn_reloading = finder.castView(view, R.id.btn_reloading, "field 'btn_reloading'");
    view = finder.findRequiredView(source, R.id.loading_tex, "field 'load_text'");
    target.load_text = finder.castView(view, R.id.loading_tex, "field 'load_text'");
    view = finder.findRequiredView(source, R.id.no_datas, "field 'no_datas'");
    target.no_datas = finder.castView(view, R.id.no_datas, "field 'no_datas'");
  }

  @Override
  public void unbind(T target) {
    target.search_back = null;
    target.search_title = null;
    target.pullRefreshGrid = null;
    target.sou_click = null;
    target.toTop = null;
    target.prgBarLayout = null;
    target.progressBar2 = null;
    target.no_net = null;
    target.btn_reloading = null;
    target.load_text = null;
    target.no_datas = null;
  }
}
