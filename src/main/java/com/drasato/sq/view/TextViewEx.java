/*
 * Draws the normal text, then optionally paints a filled bar across the full width as an underline
 * or a strike line, with style, colour and thickness taken from XML attributes. Style 0 draws
 * nothing, 1 draws the bar at the bottom and 2 near the vertical middle; LineStyle lists the same
 * three in that order, though onDraw compares the raw int.
 */
package com.drasato.sq.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.util.TypedValue;

import com.drasato.sq.R;

public class TextViewEx extends AppCompatTextView{

	private enum LineStyle
	{
		ordinary, underline, middleline;
	}
	
	private final Paint paint = new Paint();
	
	private int lineStyle;
	private int lineColor;
	private int lineThickness = 0;
	
	public TextViewEx(Context context) {
		this(context, null);
	}

	public TextViewEx(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.textViewStyle);
	}

	public TextViewEx(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		
		TypedArray array = context.getTheme ().obtainStyledAttributes (attrs, R.styleable.TextViewEx, defStyle, 0);
		// The line color defaults to the text color.
		lineStyle = array.getInt (R.styleable.TextViewEx_tvLineStyle, 0);
		lineColor = array.getColor (R.styleable.TextViewEx_tvLineColor, getTextColors().getDefaultColor ());
		// The thickness defaults to 1 dp in pixels, e.g. 3 px at density 3; the cast drops any
		// fraction.
		lineThickness = (int) array.getDimension (R.styleable.TextViewEx_tvLineHeight, TypedValue.applyDimension ( TypedValue.COMPLEX_UNIT_DIP, 1, getResources ().getDisplayMetrics ()));
		array.recycle ();
	}
	
	protected void onDraw (Canvas canvas)
	{
		// The text is drawn first, so the bar is painted over it.
		super.onDraw ( canvas );
		
		paint.setColor ( lineColor );
		if (lineStyle == 1)
		{ //下划线
			// Fills the bottom lineThickness rows, e.g. height 60 and thickness 3 cover y 57 to
			// 60.
			canvas.drawRect (0, getHeight () - lineThickness, getWidth (), getHeight (), paint);
		} else if (lineStyle == 2)
		{ //中划线，向下偏移 2 像素
			// Centres the bar, then shifts it down, e.g. height 60 and thickness 3 give y 30.5 to
			// 33.5.
			canvas.drawRect (0, (getHeight () - lineThickness) / 2.0F + 2.0F, getWidth (), (getHeight () + lineThickness) / 2.0F + 2.0F, paint);
		}
	}

}
