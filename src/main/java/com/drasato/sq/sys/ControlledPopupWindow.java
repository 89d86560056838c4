package com.drasato.sq.sys;

import android.view.View;
import android.widget.PopupWindow;

/**
 * A popup that only its own buttons close: dismiss() does nothing until the owner sets
 * {@link #dismissEnabled} (a tap outside or the back key leave it open).
 */
public class ControlledPopupWindow extends PopupWindow {

    public boolean dismissEnabled = false;

    public ControlledPopupWindow(View contentView, int width, int height) {
        super(contentView, width, height);
    }

    @Override
    public void dismiss() {
        if (dismissEnabled) {
            super.dismiss();
        }
    }
}
