/*
 * Connects SearchActivity's view fields to the views of its layout. bind looks up each view by
 * resource id in the given source and stores it on the target. Fields declared as plain View are
 * assigned directly, while typed fields go through castView. unbind sets the same fields back to
 * null, so both lists must match the fields the activity marks with @Bind. Every lookup is
 * required: if an id is absent from the layout, bind fails instead of leaving a field null.
 */
package com.drasato.sq.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.drasato.sq.R;

public class SearchActivity$$ViewBinder<T extends SearchActivity> implements ButterKnife.ViewBinder<T> {

  /**
   * The quoted string names the field in the error raised when a view is missing, or when castView
   * finds a view whose type does not fit the field.
   */
  @Override
  public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.search_edit, "field 'search_edit'");
    // castView returns the view typed to the field's declared type, EditText here, which it infers
    // from the assignment target.
    target.search_edit = finder.castView(view, R.id.search_edit, "field 'search_edit'");
    view = finder.findRequiredView(source, R.id.search_back, "field 'search_back'");
    // search_back is declared as a plain View in the activity, so no cast is needed.
    target.search_back = view;
    view = finder.findRequiredView(source, R.id.words_list, "field 'words_list'");
    target.words_list = finder.castView(view, R.id.words_list, "field 'words_list'");
    view = finder.findRequiredView(source, R.id.sou_tag, "field 'sou_tag'");
    target.sou_tag = view;
    view = finder.findRequiredView(source, R.id.sou_index, "field 'sou_index'");
    target.sou_index = view;
    view = finder.findRequiredView(source, R.id.sou_dajia_tag, "field 'sou_dajia_tag'");
    target.sou_dajia_tag = finder.castView(view, R.id.sou_dajia_tag, "field 'sou_dajia_tag'");
    view = finder.findRequiredView(source, R.id.sou_his_tag, "field 'sou_his_tag'");
    target.sou_his_tag = finder.castView(view, R.id.sou_his_tag, "field 'sou_his_tag'");
    view = finder.findRequiredView(source, R.id.his_sou_layout, "field 'his_sou_layout'");
    target.his_sou_layout = view;
    view = finder.findRequiredView(source, R.id.delete_his_sou, "field 'delete_his_sou'");
    target.delete_his_sou = view;
    // The field name in the message differs from the id name, so an error here names
    // pullRefreshGrid, not pull_refresh_grid. The same holds for toTop, prgBarLayout and load_text
    // below.
    view = finder.findRequiredView(source, R.id.pull_refresh_grid, "field 'pullRefreshGrid'");
    target.pullRefreshGrid = finder.castView(view, R.id.pull_refresh_grid, "field 'pullRefreshGrid'");
    view = finder.findRequiredView(source, R.id.sou_click, "field 'sou_click'");
    target.sou_click = finder.castView(view, R.id.sou_click, "field 'sou_click'");
    view = finder.findRequiredView(source, R.id.del_words, "field 'del_words'");
    target.del_words = view;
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
   * Drops every reference that bind set, so the target holds no views afterwards. A field left out
   * here would keep its view referenced.
   */
  @Override
  public void unbind(T target) {
    target.search_edit = null;
    target.search_back = null;
    target.words_list = null;
    target.sou_tag = null;
    target.sou_index = null;
    target.sou_dajia_tag = null;
    target.sou_his_tag = null;
    target.his_sou_layout = null;
    target.delete_his_sou = null;
    target.pullRefreshGrid = null;
    target.sou_click = null;
    target.del_words = null;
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
