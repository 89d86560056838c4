/*
 * Fills the four @Bind fields of SlideShowActivity by resource id when ButterKnife.bind(this) runs
 * in onCreate. findRequiredView fails if the layout lacks a view, and castView checks the field's
 * declared type; the quoted string names the field in any error. unbind sets the same fields back
 * to null.
 */
package com.drasato.sq.activity;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.ButterKnife;

import com.drasato.sq.R;
import com.drasato.sq.view.SlideShowView;

public class SlideShowActivity$$ViewBinder<T extends com.drasato.sq.activity.SlideShowActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.dialog_slide_view, "field 'dialog_slide_view'");
    target.dialog_slide_view = (SlideShowView) finder.castView(view, R.id.dialog_slide_view, "field 'dialog_slide_view'");
    view = finder.findRequiredView(source, R.id.dialog_load_bt, "field 'dialog_load_bt'");
    target.dialog_load_bt = (ImageView) finder.castView(view, R.id.dialog_load_bt, "field 'dialog_load_bt'");
    view = finder.findRequiredView(source, R.id.loading, "field 'loading'");
    target.loading = (LinearLayout) finder.castView(view, R.id.loading, "field 'loading'");
    view = finder.findRequiredView(source, R.id.slideshow_main, "field 'slideshow_main'");
    target.slideshow_main = (FrameLayout) finder.castView(view, R.id.slideshow_main, "field 'slideshow_main'");
  }

  @Override
  public void unbind(T target) {
    target.dialog_slide_view = null;
    target.dialog_load_bt = null;
    target.loading = null;
    target.slideshow_main = null;
  }
}
