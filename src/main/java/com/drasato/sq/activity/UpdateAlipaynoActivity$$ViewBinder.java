/*
 * Fills the @Bind view fields of UpdateAlipaynoActivity by id and clears them again. bind looks up
 * each id in source and casts the view to the field's type, one field after another. unbind sets
 * every one of those fields back to null. The ids and types listed here must match the @Bind
 * fields and the layout, because every lookup is required.
 */
package com.drasato.sq.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.drasato.sq.R;
import com.drasato.sq.layout.PhoneCode;

/**
 * T is bounded by UpdateAlipaynoActivity so bind and unbind can assign its package-visible view
 * fields directly.
 */
public class UpdateAlipaynoActivity$$ViewBinder<T extends com.drasato.sq.activity.UpdateAlipaynoActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * One local view is reused for every lookup. Each string names the field, so a missing view or a
   * wrong type reports which field failed.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.search_back, "field 'search_back'");
    target.search_back = (LinearLayout) finder.castView(view, R.id.search_back, "field 'search_back'");
    view = finder.findRequiredView(source, R.id.bind_content, "field 'bind_content'");
    target.bind_content = (ScrollView) finder.castView(view, R.id.bind_content, "field 'bind_content'");
    view = finder.findRequiredView(source, R.id.bindalipay_name_text, "field 'bindalipay_name_text'");
    target.bindalipay_name_text = (EditText) finder.castView(view, R.id.bindalipay_name_text, "field 'bindalipay_name_text'");
    view = finder.findRequiredView(source, R.id.bindalipay_name_msg, "field 'bindalipay_name_msg'");
    target.bindalipay_name_msg = (TextView) finder.castView(view, R.id.bindalipay_name_msg, "field 'bindalipay_name_msg'");
    view = finder.findRequiredView(source, R.id.bindalipay_zhifubao_text, "field 'bindalipay_zhifubao_text'");
    target.bindalipay_zhifubao_text = (EditText) finder.castView(view, R.id.bindalipay_zhifubao_text, "field 'bindalipay_zhifubao_text'");
    view = finder.findRequiredView(source, R.id.bindalipay_zhifubao_msg, "field 'bindalipay_zhifubao_msg'");
    target.bindalipay_zhifubao_msg = (TextView) finder.castView(view, R.id.bindalipay_zhifubao_msg, "field 'bindalipay_zhifubao_msg'");
    view = finder.findRequiredView(source, R.id.bindalipay_name_del, "field 'bindalipay_name_del'");
    target.bindalipay_name_del = (LinearLayout) finder.castView(view, R.id.bindalipay_name_del, "field 'bindalipay_name_del'");
    view = finder.findRequiredView(source, R.id.bindalipay_zhifubao_del, "field 'bindalipay_zhifubao_del'");
    target.bindalipay_zhifubao_del = (LinearLayout) finder.castView(view, R.id.bindalipay_zhifubao_del, "field 'bindalipay_zhifubao_del'");
    view = finder.findRequiredView(source, R.id.bt_login_send_code, "field 'bt_login_send_code'");
    target.bt_login_send_code = (TextView) finder.castView(view, R.id.bt_login_send_code, "field 'bt_login_send_code'");
    view = finder.findRequiredView(source, R.id.login_input_phonecode, "field 'login_input_phonecode'");
    target.login_input_phonecode = (EditText) finder.castView(view, R.id.login_input_phonecode, "field 'login_input_phonecode'");
    view = finder.findRequiredView(source, R.id.login_regist_msg, "field 'login_regist_msg'");
    target.login_regist_msg = (TextView) finder.castView(view, R.id.login_regist_msg, "field 'login_regist_msg'");
    view = finder.findRequiredView(source, R.id.login_regist_vrifct_msg, "field 'login_regist_vrifct_msg'");
    target.login_regist_vrifct_msg = (TextView) finder.castView(view, R.id.login_regist_vrifct_msg, "field 'login_regist_vrifct_msg'");
    // The view with this id is cast to the app's PhoneCode widget, so the layout must use that
    // type here.
    view = finder.findRequiredView(source, R.id.login_regist_phonecode, "field 'login_regist_phonecode'");
    target.login_regist_phonecode = (PhoneCode) finder.castView(view, R.id.login_regist_phonecode, "field 'login_regist_phonecode'");
    view = finder.findRequiredView(source, R.id.bt_login_regist_up, "field 'bt_login_regist_up'");
    target.bt_login_regist_up = (TextView) finder.castView(view, R.id.bt_login_regist_up, "field 'bt_login_regist_up'");
  }

  /**
   * Nulls all fourteen bound fields, the same set that bind filled, so the activity holds no
   * references to these views afterward.
   */
  @Override public void unbind(T target) {
    target.search_back = null;
    target.bind_content = null;
    target.bindalipay_name_text = null;
    target.bindalipay_name_msg = null;
    target.bindalipay_zhifubao_text = null;
    target.bindalipay_zhifubao_msg = null;
    target.bindalipay_name_del = null;
    target.bindalipay_zhifubao_del = null;
    target.bt_login_send_code = null;
    target.login_input_phonecode = null;
    target.login_regist_msg = null;
    target.login_regist_vrifct_msg = null;
    target.login_regist_phonecode = null;
    target.bt_login_regist_up = null;
  }
}
