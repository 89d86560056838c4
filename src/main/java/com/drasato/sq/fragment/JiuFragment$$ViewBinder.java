/*
 * Copies seven views from JiuFragment's inflated layout into its bound fields and clears them
 * again. bind looks up each id on the source through the Finder, which treats every one as
 * required, and casts the result to the field's declared type. unbind nulls the same seven fields,
 * so the fragment keeps no view references after its layout is released.
 */
package com.drasato.sq.fragment;

import android.view.View;

import butterknife.ButterKnife;

import com.drasato.sq.R;

public class JiuFragment$$ViewBinder<T extends JiuFragment> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        // Each pair reuses view: first the lookup by id, then the cast into the field. The quoted
        // text names the field in any error the Finder raises.
        View view;
        view = finder.findRequiredView(source, R.id.pull_refresh_grid, "field 'pullRefreshGrid'");
        target.pullRefreshGrid = finder.castView(view, R.id.pull_refresh_grid, "field 'pullRefreshGrid'");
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
        view = finder.findRequiredView(source, R.id.bt_to_top, "field 'toTop'");
        target.toTop = finder.castView(view, R.id.bt_to_top, "field 'toTop'");
    }

    @Override
    public void unbind(T target) {
        // These are the same seven fields that bind sets, cleared in the same order.
        target.pullRefreshGrid = null;
        target.prgBarLayout = null;
        target.progressBar2 = null;
        target.no_net = null;
        target.btn_reloading = null;
        target.load_text = null;
        target.toTop = null;
    }
}
