/*
 * Connects each injected field of TiXianActivity to its view in the inflated layout, and releases
 * them again. bind looks each view up by id with findRequiredView, which reports the named field
 * if the view is missing, and castView fits it to the field's type. unbind sets every field back
 * to null.
 */
package com.drasato.sq.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.drasato.sq.R;

public class TiXianActivity$$ViewBinder<T extends TiXianActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * The field name passed with each lookup is used only to describe a missing or wrongly typed
   * view; every view here is required.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tixian_zhifubao_text, "field 'tixian_zhifubao_text'");
    target.tixian_zhifubao_text = finder.castView(view, R.id.tixian_zhifubao_text, "field 'tixian_zhifubao_text'");
    view = finder.findRequiredView(source, R.id.tixian_name_text, "field 'tixian_name_text'");
    target.tixian_name_text = finder.castView(view, R.id.tixian_name_text, "field 'tixian_name_text'");
    view = finder.findRequiredView(source, R.id.tixian_mobile_text, "field 'tixian_mobile_text'");
    target.tixian_mobile_text = finder.castView(view, R.id.tixian_mobile_text, "field 'tixian_mobile_text'");
    view = finder.findRequiredView(source, R.id.tixain_all_moneye_text, "field 'tixain_all_moneye_text'");
    target.tixain_all_moneye_text = finder.castView(view, R.id.tixain_all_moneye_text, "field 'tixain_all_moneye_text'");
    view = finder.findRequiredView(source, R.id.tixian_input_edit, "field 'tixian_input_edit'");
    target.tixian_input_edit = finder.castView(view, R.id.tixian_input_edit, "field 'tixian_input_edit'");
    view = finder.findRequiredView(source, R.id.tixian_all_withdrawals, "field 'tixian_all_withdrawals'");
    target.tixian_all_withdrawals = finder.castView(view, R.id.tixian_all_withdrawals, "field 'tixian_all_withdrawals'");
    view = finder.findRequiredView(source, R.id.tixian_msg, "field 'tixian_msg'");
    target.tixian_msg = finder.castView(view, R.id.tixian_msg, "field 'tixian_msg'");
    view = finder.findRequiredView(source, R.id.tixian_bt, "field 'tixian_bt'");
    target.tixian_bt = finder.castView(view, R.id.tixian_bt, "field 'tixian_bt'");
    view = finder.findRequiredView(source, R.id.tixian_zhifubao_update, "field 'tixian_zhifubao_update'");
    target.tixian_zhifubao_update = finder.castView(view, R.id.tixian_zhifubao_update, "field 'tixian_zhifubao_update'");
    view = finder.findRequiredView(source, R.id.search_back, "field 'search_back'");
    target.search_back = finder.castView(view, R.id.search_back, "field 'search_back'");
  }

  /**
   * After this runs, any listener or handler that touches these fields would see null, which is
   * why the activity checks isActivityGone first.
   */
  @Override public void unbind(T target) {
    target.tixian_zhifubao_text = null;
    target.tixian_name_text = null;
    target.tixian_mobile_text = null;
    target.tixain_all_moneye_text = null;
    target.tixian_input_edit = null;
    target.tixian_all_withdrawals = null;
    target.tixian_msg = null;
    target.tixian_bt = null;
    target.tixian_zhifubao_update = null;
    target.search_back = null;
  }
}
