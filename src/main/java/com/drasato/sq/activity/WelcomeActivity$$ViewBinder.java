/*
 * Binds the welcome screen's button, banner and image fields to views looked up by id, and unbind
 * clears all three; bind has to run after the layout exists and before the fields are used.
 */
package com.drasato.sq.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.drasato.sq.R;

public class WelcomeActivity$$ViewBinder<T extends com.drasato.sq.activity.WelcomeActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails when the id is absent, and the quoted description names the field in
    // that error.
    view = finder.findRequiredView(source, R.id.button, "field 'btn'");
    target.btn = finder.castView(view, R.id.button, "field 'btn'");
    view = finder.findRequiredView(source, R.id.banner, "field 'banner'");
    target.banner = finder.castView(view, R.id.banner, "field 'banner'");
    view = finder.findRequiredView(source, R.id.first_view, "field 'first_vew'");
    target.first_vew = finder.castView(view, R.id.first_view, "field 'first_vew'");
  }

  @Override
  public void unbind(T target) {
    target.btn = null;
    target.banner = null;
    target.first_vew = null;
  }
}
