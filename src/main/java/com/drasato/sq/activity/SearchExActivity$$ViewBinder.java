/*
 * Binds the search screen's views to the activity's fields by id and clears them again on unbind.
 * bind receives a finder and a source to search and assigns each field in turn; unbind sets the
 * same fields back to null.
 */
package com.drasato.sq.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.drasato.sq.R;

/**
 * T is bounded by SearchExActivity, so the binder can write its package-visible fields directly.
 */
public class SearchExActivity$$ViewBinder<T extends SearchExActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Each view is looked up with findRequiredView, which fails if the id is missing from the
   * layout; the string names the field in that failure. Plain View fields take the view as found,
   * while typed fields go through castView.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.search_back, "field 'search_back'");
    target.search_back = view;
    view = finder.findRequiredView(source, R.id.search_title, "field 'search_title'");
    target.search_title = finder.castView(view, R.id.search_title, "field 'search_title'");
    view = finder.findRequiredView(source, R.id.sou_index, "field 'sou_index'");
    target.sou_index = view;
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
    view = finder.findRequiredView(source, R.id.tv_moren, "field 'tv_moren'");
    target.tv_moren = finder.castView(view, R.id.tv_moren, "field 'tv_moren'");
    view = finder.findRequiredView(source, R.id.tv_zhekou, "field 'tv_zhekou'");
    target.tv_zhekou = finder.castView(view, R.id.tv_zhekou, "field 'tv_zhekou'");
    view = finder.findRequiredView(source, R.id.tv_xiaoliang, "field 'tv_xiaoliang'");
    target.tv_xiaoliang = finder.castView(view, R.id.tv_xiaoliang, "field 'tv_xiaoliang'");
    view = finder.findRequiredView(source, R.id.tv_zuixin, "field 'tv_zuixin'");
    target.tv_zuixin = finder.castView(view, R.id.tv_zuixin, "field 'tv_zuixin'");
    view = finder.findRequiredView(source, R.id.tv_jiage, "field 'tv_jiage'");
    target.tv_jiage = finder.castView(view, R.id.tv_jiage, "field 'tv_jiage'");
  }

  /**
   * After unbind every field is null, so activity code that runs later, such as the delayed
   * callback that checks pullRefreshGrid, cannot assume the views are still there.
   */
  @Override public void unbind(T target) {
    target.search_back = null;
    target.search_title = null;
    target.sou_index = null;
    target.pullRefreshGrid = null;
    target.sou_click = null;
    target.toTop = null;
    target.prgBarLayout = null;
    target.progressBar2 = null;
    target.no_net = null;
    target.btn_reloading = null;
    target.load_text = null;
    target.no_datas = null;
    target.tv_moren = null;
    target.tv_zhekou = null;
    target.tv_xiaoliang = null;
    target.tv_zuixin = null;
    target.tv_jiage = null;
  }
}
