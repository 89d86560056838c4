/*
 * Connects CollectReboundActivity's eight view fields to its layout. bind looks up each id with
 * findRequiredView, which takes the field description for its error message, then casts the view
 * with castView before assigning it. unbind sets the same fields back to null, so the activity
 * must not touch them after onDestroy. The ids and types here must match the @Bind annotations on
 * the activity.
 */
package com.drasato.sq.activity;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.drasato.sq.R;
import com.drasato.sq.layout.ReBoundLayout;

public class CollectReboundActivity$$ViewBinder<T extends CollectReboundActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        target.topTip = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.topTip, "field 'topTip'"), R.id.topTip, "field 'topTip'");
        target.leftTip = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.leftTip, "field 'leftTip'"), R.id.leftTip, "field 'leftTip'");
        // The id right_tip is the one whose name differs from its field, rightTip.
        target.rightTip = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.right_tip, "field 'rightTip'"), R.id.right_tip, "field 'rightTip'");
        target.reBoundLayout = (ReBoundLayout) finder.castView((View) finder.findRequiredView(source, R.id.reBoundLayout, "field 'reBoundLayout'"), R.id.reBoundLayout, "field 'reBoundLayout'");
        target.mRecycler = (RecyclerView) finder.castView((View) finder.findRequiredView(source, R.id.recycler, "field 'mRecycler'"), R.id.recycler, "field 'mRecycler'");
        target.ac_collect_close = (ImageView) finder.castView((View) finder.findRequiredView(source, R.id.ac_collect_close, "field 'ac_collect_close'"), R.id.ac_collect_close, "field 'ac_collect_close'");
        target.collectReboud_content = (FrameLayout) finder.castView((View) finder.findRequiredView(source, R.id.collectReboud_content, "field 'collectReboud_content'"), R.id.collectReboud_content, "field 'collectReboud_content'");
        target.loading = (LinearLayout) finder.castView((View) finder.findRequiredView(source, R.id.loading, "field 'loading'"), R.id.loading, "field 'loading'");
    }

    /**
     * Clearing the fields releases the view references once onDestroy calls ButterKnife.unbind.
     */
    @Override
    public void unbind(T target) {
        target.topTip = null;
        target.leftTip = null;
        target.rightTip = null;
        target.reBoundLayout = null;
        target.mRecycler = null;
        target.ac_collect_close = null;
        target.collectReboud_content = null;
        target.loading = null;
    }
}
