/*
 * Looks up views in MainActivity's layout and assigns five of them to the activity's fields. It
 * then gives each of the five tab buttons a click listener that forwards to rbClick. bind must run
 * after the layout is set so that every id resolves, and unbind drops the field references again.
 */
package com.drasato.sq.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.drasato.sq.R;

public class MainActivity$$ViewBinder<T extends MainActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails when an id is missing, and the quoted string names the member in that
    // error; castView is used only where the field's type is narrower than View.
    view = finder.findRequiredView(source, R.id.main_view_id, "field 'viewpager'");
    target.viewpager = finder.castView(view, R.id.main_view_id, "field 'viewpager'");
    view = finder.findRequiredView(source, R.id.cart, "field 'cart'");
    target.cart = view;
    view = finder.findRequiredView(source, R.id.main_hongbao, "field 'main_hongbao'");
    target.main_hongbao = view;
    view = finder.findRequiredView(source, R.id.main_sou, "field 'main_sou'");
    target.main_sou = view;
    view = finder.findRequiredView(source, R.id.main_loading, "field 'main_loading'");
    target.main_loading = finder.castView(view, R.id.main_loading, "field 'main_loading'");
    view = finder.findRequiredView(source, R.id.rb_home, "method 'rbClick'");
    // Each tab gets its own debounced listener, so rapid repeat taps are dropped before rbClick,
    // which tells the tabs apart by view id.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.rbClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.rb_classify, "method 'rbClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.rbClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.rb_jiu, "method 'rbClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.rbClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.rb_cart, "method 'rbClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.rbClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.rb_me, "method 'rbClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.rbClick(p0);
        }
      });
  }

  /**
   * The click listeners set in bind stay attached; only the field references are cleared.
   */
  @Override public void unbind(T target) {
    target.viewpager = null;
    target.cart = null;
    target.main_hongbao = null;
    target.main_sou = null;
    target.main_loading = null;
  }
}
