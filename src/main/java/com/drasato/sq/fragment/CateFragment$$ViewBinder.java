/*
 * Connects the seven views that CateFragment declares with @Bind to their layout ids, and clears
 * them again on unbind. Each view is required, so a missing id makes the bind fail rather than
 * leave a field null.
 */
package com.drasato.sq.fragment;

import android.view.View;

import butterknife.ButterKnife;

import com.drasato.sq.R;

public class CateFragment$$ViewBinder<T extends CateFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * For each id, findRequiredView finds the view in source and castView casts it to the field's
   * type. The quoted field name only appears in the failure message.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.pull_refresh_grid, "field 'pullRefreshGrid'");
    target.pullRefreshGrid = finder.castView(view, R.id.pull_refresh_grid, "field 'pullRefreshGrid'");
    view = finder.findRequiredView(source, R.id.loading, "field 'prgBarLayout'");
    target.prgBarLayout = finder.castView(view, R.id.loading, "field 'prgBarLayout'");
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
   * Drops every view reference, so the fragment no longer holds the views of a destroyed layout.
   */
  @Override public void unbind(T target) {
    target.pullRefreshGrid = null;
    target.prgBarLayout = null;
    target.toTop = null;
    target.progressBar2 = null;
    target.no_net = null;
    target.btn_reloading = null;
    target.load_text = null;
  }
}
