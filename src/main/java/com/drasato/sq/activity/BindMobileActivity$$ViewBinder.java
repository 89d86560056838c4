/*
 * Generated ButterKnife binder that wires the views of BindMobileActivity. bind looks up fourteen
 * views by resource id and assigns each to the same-named field on the target. unbind sets those
 * same fields back to null. The field names, ids and types must stay in step with the @Bind
 * declarations in the activity and with its layout.
 */
package com.drasato.sq.activity;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.drasato.sq.R;
import com.drasato.sq.layout.PhoneCode;

/**
 * The type parameter lets the binder serve BindMobileActivity or any subclass, because it only
 * touches fields declared on BindMobileActivity.
 */
public class BindMobileActivity$$ViewBinder<T extends BindMobileActivity> implements ButterKnife.ViewBinder<T> {

    /**
     * Each line calls findRequiredView, which fails with the quoted field description when the id
     * is absent from the source, and then castView, which casts to the field's declared type. A
     * layout without one of these ids, or with a different widget type, fails here rather than
     * later.
     */
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        target.login_input_phonecode = finder.castView((View) finder.findRequiredView(source, R.id.login_input_phonecode, "field 'login_input_phonecode'"), R.id.login_input_phonecode, "field 'login_input_phonecode'");
        target.register_del_words = finder.castView((View) finder.findRequiredView(source, R.id.register_del_words, "field 'register_del_words'"), R.id.register_del_words, "field 'register_del_words'");
        target.bt_login_send_code = finder.castView((View) finder.findRequiredView(source, R.id.bt_login_send_code, "field 'bt_login_send_code'"), R.id.bt_login_send_code, "field 'bt_login_send_code'");
        target.login_regist_msg = finder.castView((View) finder.findRequiredView(source, R.id.login_regist_msg, "field 'login_regist_msg'"), R.id.login_regist_msg, "field 'login_regist_msg'");
        target.bt_login_regist_up = finder.castView((View) finder.findRequiredView(source, R.id.bt_login_regist_up, "field 'bt_login_regist_up'"), R.id.bt_login_regist_up, "field 'bt_login_regist_up'");
        target.login_regist_phonecode = finder.castView((View) finder.findRequiredView(source, R.id.login_regist_phonecode, "field 'login_regist_phonecode'"), R.id.login_regist_phonecode, "field 'login_regist_phonecode'");
        target.login_regist_vrifct_msg = finder.castView((View) finder.findRequiredView(source, R.id.login_regist_vrifct_msg, "field 'login_regist_vrifct_msg'"), R.id.login_regist_vrifct_msg, "field 'login_regist_vrifct_msg'");
        target.bind_oauth_ok = finder.castView((View) finder.findRequiredView(source, R.id.bind_oauth_ok, "field 'bind_oauth_ok'"), R.id.bind_oauth_ok, "field 'bind_oauth_ok'");
        target.search_back = finder.castView((View) finder.findRequiredView(source, R.id.search_back, "field 'search_back'"), R.id.search_back, "field 'search_back'");
        target.bind_loading = finder.castView((View) finder.findRequiredView(source, R.id.bind_loading, "field 'bind_loading'"), R.id.bind_loading, "field 'bind_loading'");
        target.bind_loding_error = finder.castView((View) finder.findRequiredView(source, R.id.bind_loding_error, "field 'bind_loding_error'"), R.id.bind_loding_error, "field 'bind_loding_error'");
        target.regist_agree = finder.castView((View) finder.findRequiredView(source, R.id.regist_agree, "field 'regist_agree'"), R.id.regist_agree, "field 'regist_agree'");
        target.regist_agree_text = finder.castView((View) finder.findRequiredView(source, R.id.regist_agree_text, "field 'regist_agree_text'"), R.id.regist_agree_text, "field 'regist_agree_text'");
        target.regist_agree_text_xy = finder.castView((View) finder.findRequiredView(source, R.id.regist_agree_text_xy, "field 'regist_agree_text_xy'"), R.id.regist_agree_text_xy, "field 'regist_agree_text_xy'");
    }

    /**
     * Nulls every field that bind set, so the activity no longer holds view references after
     * unbinding. Any field added to bind must be added here too.
     */
    @Override
    public void unbind(T target) {
        target.login_input_phonecode = null;
        target.register_del_words = null;
        target.bt_login_send_code = null;
        target.login_regist_msg = null;
        target.bt_login_regist_up = null;
        target.login_regist_phonecode = null;
        target.login_regist_vrifct_msg = null;
        target.bind_oauth_ok = null;
        target.search_back = null;
        target.bind_loading = null;
        target.bind_loding_error = null;
        target.regist_agree = null;
        target.regist_agree_text = null;
        target.regist_agree_text_xy = null;
    }
}
