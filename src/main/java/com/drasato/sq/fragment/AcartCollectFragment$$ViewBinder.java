/*
 * Binds the fragment's view pager, tab layout and back button onto its fields by their resource
 * ids, and clears them again on unbind.
 */
package com.drasato.sq.fragment;

import android.view.View;

import butterknife.ButterKnife;

import com.drasato.sq.R;

public class AcartCollectFragment$$ViewBinder<T extends com.drasato.sq.fragment.AcartCollectFragment> implements ButterKnife.ViewBinder<T> {
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // findRequiredView throws when the id is absent from the layout and names the field in its
        // message, so a renamed id fails at bind time.
        view = finder.findRequiredView(source, R.id.cartcollect_viewPager, "field 'cartcollect_viewPager'");
        target.cartcollect_viewPager = finder.castView(view, R.id.cartcollect_viewPager, "field 'cartcollect_viewPager'");
        view = finder.findRequiredView(source, R.id.tablayut, "field 'tablayut'");
        target.tablayut = finder.castView(view, R.id.tablayut, "field 'tablayut'");
        view = finder.findRequiredView(source, R.id.cartsimilar_back, "field 'cartsimilar_back'");
        target.cartsimilar_back = finder.castView(view, R.id.cartsimilar_back, "field 'cartsimilar_back'");
    }

    @Override public void unbind(T target) {
        // Nulling the fields drops the fragment's references to the views of a destroyed layout.
        target.cartcollect_viewPager = null;
        target.tablayut = null;
        target.cartsimilar_back = null;
    }
}
