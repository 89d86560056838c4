/*
 * Wires ClassifyFragment's ten view fields to its inflated layout and releases them again. bind
 * looks up each view by id in source through the Finder, casts it to the field's declared type and
 * stores it on target. unbind sets the same fields back to null, so bind must run before the
 * fragment reads them.
 */
package com.drasato.sq.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.drasato.sq.R;
import com.drasato.sq.view.CustomScrollView;

public class ClassifyFragment$$ViewBinder<T extends ClassifyFragment> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // Every lookup is required: ButterKnife's findRequiredView fails, quoting the description
        // string, when the id is absent, so the layout must contain all ten ids. Two ids differ
        // from their field names: classify_nav_R feeds classify_nav_r and loading_tex feeds
        // load_text.
        view = finder.findRequiredView(source, R.id.classify_main, "field 'classify_main'");
        target.classify_main = finder.castView(view, R.id.classify_main, "field 'classify_main'");
        view = finder.findRequiredView(source, R.id.classify_nav, "field 'classify_nav'");
        target.classify_nav = finder.castView(view, R.id.classify_nav, "field 'classify_nav'");
        view = finder.findRequiredView(source, R.id.classify_nav_R, "field 'classify_nav_r'");
        target.classify_nav_r = finder.castView(view, R.id.classify_nav_R, "field 'classify_nav_r'");
        view = finder.findRequiredView(source, R.id.classify_child, "field 'classify_child'");
        target.classify_child = finder.castView(view, R.id.classify_child, "field 'classify_child'");
        view = finder.findRequiredView(source, R.id.classify, "field 'classify'");
        target.classify = finder.castView(view, R.id.classify, "field 'classify'");
        view = finder.findRequiredView(source, R.id.loading, "field 'loading'");
        target.loading = finder.castView(view, R.id.loading, "field 'loading'");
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
        // Clears every reference set in bind so the fragment holds no views once its layout is
        // torn down; this list must stay in step with bind.
        target.classify_main = null;
        target.classify_nav = null;
        target.classify_nav_r = null;
        target.classify_child = null;
        target.classify = null;
        target.loading = null;
        target.progressBar2 = null;
        target.no_net = null;
        target.btn_reloading = null;
        target.load_text = null;
    }
}
