/*
 * Connects the six @Bind fields of CartCollectFragment to views in its inflated layout, and clears
 * them again. bind looks up each id with findRequiredView and casts the view to the field's type.
 * unbind sets the same six fields back to null.
 */
package com.drasato.sq.fragment;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.drasato.sq.R;
import com.drasato.sq.view.CustomScrollView;
import com.drasato.sq.view.dotstextview.DotsTextView;
import com.drasato.sq.view.shapeloading.LoadingView;

public class CartCollectFragment$$ViewBinder<T extends CartCollectFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * Each lookup is followed by a cast to the field's type. The quoted string names the field, so
   * that ButterKnife can name it in the error it raises when the id is missing or the view has the
   * wrong type.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.cart_dots_anim, "field 'cart_dots_anim'");
    target.cart_dots_anim = finder.castView(view, R.id.cart_dots_anim, "field 'cart_dots_anim'");
    view = finder.findRequiredView(source, R.id.loadView, "field 'loadAnim'");
    target.loadAnim = finder.castView(view, R.id.loadView, "field 'loadAnim'");
    view = finder.findRequiredView(source, R.id.cart_refresh, "field 'cart_refresh'");
    target.cart_refresh = finder.castView(view, R.id.cart_refresh, "field 'cart_refresh'");
    view = finder.findRequiredView(source, R.id.cart_show_text, "field 'cart_show_text'");
    target.cart_show_text = finder.castView(view, R.id.cart_show_text, "field 'cart_show_text'");
    view = finder.findRequiredView(source, R.id.cart_itemList_content, "field 'cart_itemList_content'");
    target.cart_itemList_content = finder.castView(view, R.id.cart_itemList_content, "field 'cart_itemList_content'");
    view = finder.findRequiredView(source, R.id.cart_itemList, "field 'cart_itemList'");
    target.cart_itemList = finder.castView(view, R.id.cart_itemList, "field 'cart_itemList'");
  }

  /**
   * This must null every field that bind sets. A field left out would still point into the old
   * view tree after the fragment's views are gone.
   */
  @Override public void unbind(T target) {
    target.cart_dots_anim = null;
    target.loadAnim = null;
    target.cart_refresh = null;
    target.cart_show_text = null;
    target.cart_itemList_content = null;
    target.cart_itemList = null;
  }
}
