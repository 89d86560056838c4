/*
 * Connects CreateShareNofanliActivity's @Bind fields to views in its layout (activity_createshare,
 * the layout of CreateShareActivity), in the form that ButterKnife's processor generates: bind looks
 * up each id, casts it to the field's type and assigns it; unbind sets the fields back to null.
 */
package com.drasato.sq.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.drasato.sq.R;

/**
 * ButterKnife finds this class by the activity's class name plus "$$ViewBinder". The bound T lets
 * it also serve subclasses of CreateShareNofanliActivity.
 */
public class CreateShareNofanliActivity$$ViewBinder<T extends CreateShareNofanliActivity> implements ButterKnife.ViewBinder<T> {
    /**
     * Source is the object whose views are searched, here the activity itself. Finder decides how
     * an id is looked up in it.
     */
    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        // One local is reused for every lookup, because each view is needed only until it is cast
        // and stored.
        View view;
        // findRequiredView fails at once when the id is missing from the inflated layout. The
        // quoted field name is used only in that failure message.
        view = (View) finder.findRequiredView(source, R.id.cshare_showkouling, "field 'cshare_showkouling'");
        // castView converts the view to the type of the field it is assigned to. A layout view of
        // a different type therefore fails during binding instead of at first use.
        target.cshare_showkouling = finder.castView(view, R.id.cshare_showkouling, "field 'cshare_showkouling'");
        view = (View) finder.findRequiredView(source, R.id.cshare_showxiadanlink, "field 'cshare_showxiadanlink'");
        target.cshare_showxiadanlink = finder.castView(view, R.id.cshare_showxiadanlink, "field 'cshare_showxiadanlink'");
        view = (View) finder.findRequiredView(source, R.id.cshare_showinvite, "field 'cshare_showinvite'");
        target.cshare_showinvite = finder.castView(view, R.id.cshare_showinvite, "field 'cshare_showinvite'");
        view = (View) finder.findRequiredView(source, R.id.cshare_showreason, "field 'cshare_showreason'");
        target.cshare_showreason = finder.castView(view, R.id.cshare_showreason, "field 'cshare_showreason'");
        view = (View) finder.findRequiredView(source, R.id.cshare_showtitle, "field 'cshare_showtitle'");
        target.cshare_showtitle = finder.castView(view, R.id.cshare_showtitle, "field 'cshare_showtitle'");
        view = (View) finder.findRequiredView(source, R.id.cshare_tuijian, "field 'cshare_tuijian'");
        target.cshare_tuijian = finder.castView(view, R.id.cshare_tuijian, "field 'cshare_tuijian'");
        // The recommendation box and its copy button are bound separately from cshare_tuijian, so
        // the activity can show or hide the whole box as one view.
        view = (View) finder.findRequiredView(source, R.id.cshare_tuijian_box, "field 'cshare_tuijian_box'");
        target.cshare_tuijian_box = finder.castView(view, R.id.cshare_tuijian_box, "field 'cshare_tuijian_box'");
        view = (View) finder.findRequiredView(source, R.id.cshare_tuijian_copy_bt, "field 'cshare_tuijian_copy_bt'");
        target.cshare_tuijian_copy_bt = finder.castView(view, R.id.cshare_tuijian_copy_bt, "field 'cshare_tuijian_copy_bt'");
        view = (View) finder.findRequiredView(source, R.id.cshare_delet_tishi, "field 'cshare_delet_tishi'");
        target.cshare_delet_tishi = finder.castView(view, R.id.cshare_delet_tishi, "field 'cshare_delet_tishi'");
        view = (View) finder.findRequiredView(source, R.id.cshare_delet_logo, "field 'cshare_delet_logo'");
        target.cshare_delet_logo = finder.castView(view, R.id.cshare_delet_logo, "field 'cshare_delet_logo'");
        view = (View) finder.findRequiredView(source, R.id.cshare_title, "field 'cshare_title'");
        target.cshare_title = finder.castView(view, R.id.cshare_title, "field 'cshare_title'");
        view = (View) finder.findRequiredView(source, R.id.cshare_content, "field 'cshare_content'");
        target.cshare_content = finder.castView(view, R.id.cshare_content, "field 'cshare_content'");
        // Every field in this list is required, so a layout without the QR code image, or without
        // any other id here, cannot be bound at all.
        view = (View) finder.findRequiredView(source, R.id.cshare_qrcode, "field 'cshare_qrcode'");
        target.cshare_qrcode = finder.castView(view, R.id.cshare_qrcode, "field 'cshare_qrcode'");
        view = (View) finder.findRequiredView(source, R.id.cshare_select_main, "field 'cshare_select_main'");
        target.cshare_select_main = finder.castView(view, R.id.cshare_select_main, "field 'cshare_select_main'");
        view = (View) finder.findRequiredView(source, R.id.cshare_yugu, "field 'cshare_yugu'");
        target.cshare_yugu = finder.castView(view, R.id.cshare_yugu, "field 'cshare_yugu'");
        view = (View) finder.findRequiredView(source, R.id.cshare_share, "field 'cshare_share'");
        target.cshare_share = finder.castView(view, R.id.cshare_share, "field 'cshare_share'");
        // back_btn and recyclerview have ids without the cshare_ prefix. They still have to exist
        // in activity_createshare, because this binder looks them up there.
        view = (View) finder.findRequiredView(source, R.id.back_btn, "field 'back_btn'");
        target.back_btn = finder.castView(view, R.id.back_btn, "field 'back_btn'");
        view = (View) finder.findRequiredView(source, R.id.recyclerview, "field 'recyclerview'");
        target.recyclerview = finder.castView(view, R.id.recyclerview, "field 'recyclerview'");
    }

    /**
     * unbind must clear exactly the fields that bind sets. A field added to one method has to be
     * added to the other, or its view stays referenced.
     */
    @Override
    public void unbind(T target) {
        // Setting the fields to null lets the views be freed while the activity object is still
        // alive.
        target.cshare_showkouling = null;
        target.cshare_showxiadanlink = null;
        target.cshare_showinvite = null;
        target.cshare_showreason = null;
        target.cshare_showtitle = null;
        target.cshare_tuijian = null;
        target.cshare_tuijian_box = null;
        target.cshare_tuijian_copy_bt = null;
        target.cshare_delet_tishi = null;
        target.cshare_delet_logo = null;
        target.cshare_title = null;
        target.cshare_content = null;
        target.cshare_qrcode = null;
        target.cshare_select_main = null;
        target.cshare_yugu = null;
        target.cshare_share = null;
        target.back_btn = null;
        // The order of the nulling does not matter, because each field is independent of the
        // others.
        target.recyclerview = null;
    }
}
