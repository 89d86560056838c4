/*
 * Generated ButterKnife binder: bind looks up the two required views in source and assigns them to
 * the fragment's fields, and unbind clears both so the fragment no longer holds the views.
 */
package com.drasato.sq.fragment;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.ButterKnife;

import com.drasato.sq.R;

public class AuserFragment_f$$ViewBinder<T extends AuserFragment_f> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tb_login, "field 'tb_login'");
    target.tb_login = view;
    view = finder.findRequiredView(source, R.id.user_content, "field 'user_content'");
    // castView converts the found view to the field's LinearLayout type, while tb_login stays a
    // plain View and needs no cast.
    target.user_content = finder.castView(view, R.id.user_content, "field 'user_content'");
  }

  @Override public void unbind(T target) {
    target.tb_login = null;
    target.user_content = null;
  }
}
