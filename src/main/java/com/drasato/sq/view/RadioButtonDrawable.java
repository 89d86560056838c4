/*
 * Replaces the radio button's check indicator with the drawable from the rbDrawable attribute,
 * forced to the rbWidth × rbHeight pixel size. The drawable is wrapped in an InsetDrawable with no
 * inset whose intrinsic size reports those fields. If rbDrawable is absent, the button keeps the
 * indicator from radioButtonStyle.
 */
package com.drasato.sq.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;
import android.support.v7.widget.AppCompatRadioButton;
import android.util.AttributeSet;

import com.drasato.sq.R;

public class RadioButtonDrawable extends AppCompatRadioButton
{

	private Drawable buttonDrawable = null;
	/**
	 * These stay 0 when their attribute is absent, because only present attributes are read below;
	 * the indicator then reports zero size.
	 */
	private int buttonWidth, buttonHeight;
	
	public RadioButtonDrawable(Context context) {
		this(context, null);
	}

	public RadioButtonDrawable(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.radioButtonStyle);
	}

	public RadioButtonDrawable(Context context, AttributeSet attrs, int defStyle) 
	{
		super(context, attrs, defStyle);
		
		// No default style is passed, so only the layout attributes and the theme can supply these
		// values, not radioButtonStyle.
		TypedArray array = context.obtainStyledAttributes (attrs, R.styleable.RadioButtonDrawable);
		int N = array.getIndexCount ( );
		for (int i = 0; i < N; i++)
		{
			int attr = array.getIndex ( i );
			switch (attr)
			{
				case R.styleable.RadioButtonDrawable_rbDrawable:
					buttonDrawable = array.getDrawable ( attr );
					break;
				case R.styleable.RadioButtonDrawable_rbHeight:
					buttonHeight = array.getDimensionPixelSize ( attr, 30 );
					break;
				case R.styleable.RadioButtonDrawable_rbWidth:
					buttonWidth = array.getDimensionPixelSize ( attr, 30 );
					break;
			}
		}
		array.recycle ( );
		
		if (buttonDrawable != null)
		{
			// The button sets its drawable's bounds from the intrinsic size on every draw, so the
			// drawable reports the configured size.
			buttonDrawable = new InsetDrawable (buttonDrawable, 0) {
				@Override
				public int getIntrinsicWidth() { return buttonWidth; }
				@Override
				public int getIntrinsicHeight() { return buttonHeight; }
			};
			// Sets the first draw's bounds to the same size the overridden intrinsic methods
			// report, e.g. 40 × 40 px.
			buttonDrawable.setBounds (0,0, buttonWidth, buttonHeight);
			setButtonDrawable (buttonDrawable);
		}
		
	}

}
