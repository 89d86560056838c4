/*
 * Wires the views of the bind screen's layout into the fields of a BindAlipaynoActivity, and
 * clears them again. bind looks up each of the fourteen ids in the given source through the
 * ButterKnife finder and casts each view to its field's declared type. unbind sets the same
 * fourteen fields back to null. The activity's fields carry the same ids and are package-private,
 * so this class in the same package can assign them directly.
 */
package com.drasato.sq.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.drasato.sq.R;

/**
 * The type bound T lets this binder serve BindAlipaynoActivity or any subclass of it, and it
 * always writes the fields declared on BindAlipaynoActivity.
 */
public class BindAlipaynoActivity$$ViewBinder<T extends BindAlipaynoActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Every lookup is required. If an id is missing from source, or its view is not of the field's
   * type, the finder raises an error whose text carries the quoted field description. A layout
   * change that drops or retypes one of these views therefore fails here, not later as a null
   * field. Lookups run in declaration order and reuse one local variable.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.search_back, "field 'search_back'");
    target.search_back = finder.castView(view, R.id.search_back, "field 'search_back'");
    view = finder.findRequiredView(source, R.id.bind_content, "field 'bind_content'");
    target.bind_content = finder.castView(view, R.id.bind_content, "field 'bind_content'");
    view = finder.findRequiredView(source, R.id.bindalipay_name_text, "field 'bindalipay_name_text'");
    target.bindalipay_name_text = finder.castView(view, R.id.bindalipay_name_text, "field 'bindalipay_name_text'");
    view = finder.findRequiredView(source, R.id.bindalipay_name_msg, "field 'bindalipay_name_msg'");
    target.bindalipay_name_msg = finder.castView(view, R.id.bindalipay_name_msg, "field 'bindalipay_name_msg'");
    view = finder.findRequiredView(source, R.id.bindalipay_zhifubao_text, "field 'bindalipay_zhifubao_text'");
    target.bindalipay_zhifubao_text = finder.castView(view, R.id.bindalipay_zhifubao_text, "field 'bindalipay_zhifubao_text'");
    view = finder.findRequiredView(source, R.id.bindalipay_zhifubao_msg, "field 'bindalipay_zhifubao_msg'");
    target.bindalipay_zhifubao_msg = finder.castView(view, R.id.bindalipay_zhifubao_msg, "field 'bindalipay_zhifubao_msg'");
    view = finder.findRequiredView(source, R.id.bindalipay_name_del, "field 'bindalipay_name_del'");
    target.bindalipay_name_del = finder.castView(view, R.id.bindalipay_name_del, "field 'bindalipay_name_del'");
    view = finder.findRequiredView(source, R.id.bindalipay_zhifubao_del, "field 'bindalipay_zhifubao_del'");
    target.bindalipay_zhifubao_del = finder.castView(view, R.id.bindalipay_zhifubao_del, "field 'bindalipay_zhifubao_del'");
    view = finder.findRequiredView(source, R.id.bt_login_send_code, "field 'bt_login_send_code'");
    target.bt_login_send_code = finder.castView(view, R.id.bt_login_send_code, "field 'bt_login_send_code'");
    view = finder.findRequiredView(source, R.id.login_input_phonecode, "field 'login_input_phonecode'");
    target.login_input_phonecode = finder.castView(view, R.id.login_input_phonecode, "field 'login_input_phonecode'");
    view = finder.findRequiredView(source, R.id.login_regist_msg, "field 'login_regist_msg'");
    target.login_regist_msg = finder.castView(view, R.id.login_regist_msg, "field 'login_regist_msg'");
    view = finder.findRequiredView(source, R.id.login_regist_vrifct_msg, "field 'login_regist_vrifct_msg'");
    target.login_regist_vrifct_msg = finder.castView(view, R.id.login_regist_vrifct_msg, "field 'login_regist_vrifct_msg'");
    view = finder.findRequiredView(source, R.id.login_regist_phonecode, "field 'login_regist_phonecode'");
    target.login_regist_phonecode = finder.castView(view, R.id.login_regist_phonecode, "field 'login_regist_phonecode'");
    view = finder.findRequiredView(source, R.id.bt_login_regist_up, "field 'bt_login_regist_up'");
    target.bt_login_regist_up = finder.castView(view, R.id.bt_login_regist_up, "field 'bt_login_regist_up'");
  }

  /**
   * After this runs, every bound field is null, so the activity no longer holds its views and any
   * later code that touches these fields must expect null.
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
