/*
 * Connects HongBaoActivity's layout views to its fields. bind looks up each view by id in source
 * through the Finder, and casts the two that need a TextView or CircleImageView type. unbind
 * clears the same five fields.
 */
package com.drasato.sq.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.drasato.sq.R;
import com.drasato.sq.sys.CircleImageView;

public class HongBaoActivity$$ViewBinder<T extends HongBaoActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * findRequiredView is called with a description naming the field, so any id that cannot be found
   * stops binding. Assignments follow layout lookups one field at a time.
   */
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.head_back, "field 'head_back'");
    target.head_back = view;
    view = finder.findRequiredView(source, R.id.sou_box, "field 'sou_box'");
    target.sou_box = view;
    view = finder.findRequiredView(source, R.id.tb_login, "field 'tb_login'");
    target.tb_login = view;
    view = finder.findRequiredView(source, R.id.login_name, "field 'login_name'");
    target.login_name = finder.castView(view, R.id.login_name, "field 'login_name'");
    view = finder.findRequiredView(source, R.id.login_icon, "field 'login_icon'");
    target.login_icon = finder.castView(view, R.id.login_icon, "field 'login_icon'");
  }

  /**
   * Clears all bound fields. showLoginHeader and showTaobaoLogin look the two login views up again if
   * they are null.
   */
  @Override public void unbind(T target) {
    target.head_back = null;
    target.sou_box = null;
    target.tb_login = null;
    target.login_name = null;
    target.login_icon = null;
  }
}
