/*
 * Copies the views of an AuserFragment's layout into the fragment's fields and clears them again.
 * bind looks up each of nineteen ids in source through the ButterKnife Finder, casts each result
 * to the type of the matching field and stores it. unbind sets the same nineteen fields back to
 * null. bind has to run before the fragment touches any of these fields, and after unbind every
 * one of them reads as null.
 */
package com.drasato.sq.fragment;

import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.drasato.sq.R;
import com.drasato.sq.layout.SwipeRefreshExLayout;
import com.drasato.sq.sys.CircleImageView;
import com.drasato.sq.view.DrawableTextView;

/**
 * 注入绑定
 * 由ButterKnife在编译时生成
 * 作用：自动产生绑定控件的代码
 */
public class AuserFragment$$ViewBinder<T extends AuserFragment> implements ButterKnife.ViewBinder<T> {
    /**
     * findRequiredView fails when the id is missing from source, and the quoted text names the
     * field in that failure. castView converts the view to the field's declared type, so a layout
     * view of another class fails here rather than later inside the fragment.
     */
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        // One scratch variable serves every lookup; each value goes straight into its field before
        // the next lookup overwrites it.
        View view;
        view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
        target.toolbar = finder.castView(view, R.id.toolbar, "field 'toolbar'");
        view = finder.findRequiredView(source, R.id.app_bar, "field 'app_bar'");
        target.app_bar = finder.castView(view, R.id.app_bar, "field 'app_bar'");
        view = finder.findRequiredView(source, R.id.recyclerview, "field 'recyclerview'");
        target.recyclerview = finder.castView(view, R.id.recyclerview, "field 'recyclerview'");
        view = finder.findRequiredView(source, R.id.tb_login, "field 'tb_login'");
        // tb_login is declared as a plain View, so the found view is stored without a castView
        // step.
        target.tb_login = view;
        view = finder.findRequiredView(source, R.id.login_name, "field 'login_name'");
        // If login_name or login_icon read null, AuserFragment.showLoginInfo looks them up again
        // through getView(), which covers calls made after unbind.
        target.login_name = finder.castView(view, R.id.login_name, "field 'login_name'");
        view = finder.findRequiredView(source, R.id.login_icon, "field 'login_icon'");
        target.login_icon = finder.castView(view, R.id.login_icon, "field 'login_icon'");
        view = finder.findRequiredView(source, R.id.loading, "field 'loading'");
        target.loading = finder.castView(view, R.id.loading, "field 'loading'");
        view = finder.findRequiredView(source, R.id.user_swipe_refresh, "field 'user_swipe_refresh'");
        target.user_swipe_refresh = finder.castView(view, R.id.user_swipe_refresh, "field 'user_swipe_refresh'");
        view = finder.findRequiredView(source, R.id.user_explain, "field 'user_explain'");
        target.user_explain = finder.castView(view, R.id.user_explain, "field 'user_explain'");
        view = finder.findRequiredView(source, R.id.user_tixian, "field 'user_tixian'");
        target.user_tixian = finder.castView(view, R.id.user_tixian, "field 'user_tixian'");
        view = finder.findRequiredView(source, R.id.user_tab_tixian, "field 'user_tab_tixian'");
        target.user_tab_tixian = finder.castView(view, R.id.user_tab_tixian, "field 'user_tab_tixian'");
        view = finder.findRequiredView(source, R.id.user_tab_tixian_text, "field 'user_tab_tixian_text'");
        target.user_tab_tixian_text = finder.castView(view, R.id.user_tab_tixian_text, "field 'user_tab_tixian_text'");
        view = finder.findRequiredView(source, R.id.user_tab_unsettled, "field 'user_tab_unsettled'");
        target.user_tab_unsettled = finder.castView(view, R.id.user_tab_unsettled, "field 'user_tab_unsettled'");
        view = finder.findRequiredView(source, R.id.user_tab_unsettled_text, "field 'user_tab_unsettled_text'");
        target.user_tab_unsettled_text = finder.castView(view, R.id.user_tab_unsettled_text, "field 'user_tab_unsettled_text'");
        view = finder.findRequiredView(source, R.id.user_tab_settled, "field 'user_tab_settled'");
        target.user_tab_settled = finder.castView(view, R.id.user_tab_settled, "field 'user_tab_settled'");
        view = finder.findRequiredView(source, R.id.user_tab_settled_text, "field 'user_tab_settled_text'");
        target.user_tab_settled_text = finder.castView(view, R.id.user_tab_settled_text, "field 'user_tab_settled_text'");
        view = finder.findRequiredView(source, R.id.user_earn, "field 'user_earn'");
        target.user_earn = finder.castView(view, R.id.user_earn, "field 'user_earn'");
        view = finder.findRequiredView(source, R.id.user_invite, "field 'user_invite'");
        target.user_invite = finder.castView(view, R.id.user_invite, "field 'user_invite'");
        view = finder.findRequiredView(source, R.id.user_grade_icon, "field 'user_grade_icon'");
        target.user_grade_icon = finder.castView(view, R.id.user_grade_icon, "field 'user_grade_icon'");
    }

    /**
     * Nulls exactly the fields that bind sets, in the same order, so the fragment holds no view
     * references after this call. A field added to bind needs its matching line here.
     */
    @Override public void unbind(T target) {
        target.toolbar = null;
        target.app_bar = null;
        target.recyclerview = null;
        target.tb_login = null;
        target.login_name = null;
        target.login_icon = null;
        target.loading = null;
        target.user_swipe_refresh = null;
        target.user_explain = null;
        target.user_tixian = null;
        target.user_tab_tixian = null;
        target.user_tab_tixian_text = null;
        target.user_tab_unsettled = null;
        target.user_tab_unsettled_text = null;
        target.user_tab_settled = null;
        target.user_tab_settled_text = null;
        target.user_earn = null;
        target.user_invite = null;
        target.user_grade_icon = null;
    }
}
