package com.drasato.sq.view;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.drasato.sq.R;

/**
 * An on/off switch drawn from two pictures. A tap only reports the click: the owner switches it
 * with {@link #toggle(boolean)} once the change is confirmed.
 */
public class ToggleButton extends AppCompatImageView {

    private boolean toggleOn = false;

    public ToggleButton(Context context) {
        this(context, null);
    }

    public ToggleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        update();
    }

    public boolean isToggleOn() {
        return toggleOn;
    }

    /** Switches from the given state to the other one. */
    public void toggle(boolean wasOn) {
        toggleOn = !wasOn;
        update();
    }

    public void setToggleOn() {
        toggleOn = true;
        update();
    }

    private void update() {
        setImageResource(toggleOn ? R.drawable.toggle_on : R.drawable.toggle_off);
    }
}
