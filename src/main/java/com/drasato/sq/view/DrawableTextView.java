/*
 * Reads up to four side drawables and a width and height per side from XML attributes, sizes each
 * drawable to that box in pixels, and installs them as compound drawables around the text. The
 * constructor handles the layout attributes; setDrawables later swaps in drawables supplied at
 * runtime and sizes them with the same stored widths and heights. Each dimension starts at 30 px,
 * so a side whose size attributes are absent still gets a 30 × 30 box.
 */
package com.drasato.sq.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.drasato.sq.R;

public class DrawableTextView extends AppCompatTextView{

	/*
	 * 左上右下
	 */
	private Drawable leftDrawable=null, topDrawable=null, rightDrawable=null,
		bottomDrawable=null;
	
	/**
	 * Pixel sizes per side. They are read once in the constructor and reused by setDrawables, so a
	 * runtime drawable takes the size declared in XML.
	 */
	private int leftWidth=30, leftHeight=30, topWidth=30, topHeight=30,
		rightWidth=30, rightHeight=30,  bottomWidth=30, bottomHeight=30;
	
	public DrawableTextView(Context context) {
		this(context, null);
	}

	public DrawableTextView(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.textViewStyle);
	}

	public DrawableTextView(Context context, AttributeSet attrs, int defStyle) 
	{
		super(context, attrs, defStyle);
		
		// Passing defStyle as the default style attribute lets a theme style supply these values
		// when the layout does not.
		TypedArray array = context.getTheme ().obtainStyledAttributes (attrs, R.styleable.DrawableTextView, defStyle, 0);
		int N = array.getIndexCount ( );
		// Iterating getIndex visits only attributes actually present, so any size not given keeps
		// its 30 px initial value instead of the 0 fallback.
		for (int i = 0; i < N; i++)
		{
			int attr = array.getIndex ( i );
			switch (attr)
			{
				case R.styleable.DrawableTextView_bottomDrawable:
					bottomDrawable = array.getDrawable(attr);
					break;
				case R.styleable.DrawableTextView_bottomHeight:
					// getDimensionPixelSize converts dp or sp to whole pixels, rounding up any
					// non-zero value below one pixel to 1.
					bottomHeight = array.getDimensionPixelSize(attr, 0);
					break;
				case R.styleable.DrawableTextView_bottomWidth:
					bottomWidth = array.getDimensionPixelSize(attr, 0);
					break;
				case R.styleable.DrawableTextView_leftDrawable:
					leftDrawable = array.getDrawable(attr);
					break;
				case R.styleable.DrawableTextView_leftHeight:
					leftHeight = array.getDimensionPixelSize(attr, 0);
					break;
				case R.styleable.DrawableTextView_leftWidth:
					leftWidth = array.getDimensionPixelSize(attr, 0);
					break;
				case R.styleable.DrawableTextView_rightDrawable:
					rightDrawable = array.getDrawable(attr);
					break;
				case R.styleable.DrawableTextView_rightHeight:
					rightHeight = array.getDimensionPixelSize(attr, 0);
					break;
				case R.styleable.DrawableTextView_rightWidth:
					rightWidth = array.getDimensionPixelSize(attr, 0);
					break;
				case R.styleable.DrawableTextView_topDrawable:
					topDrawable = array.getDrawable(attr);
					break;
				case R.styleable.DrawableTextView_topHeight:
					topHeight = array.getDimensionPixelSize(attr, 0);
					break;
				case R.styleable.DrawableTextView_topWidth:
					topWidth = array.getDimensionPixelSize(attr, 0);
					break;
			}
		}
		// Must come after every read, since the array is returned to a shared pool.
		array.recycle();
		
		// A size explicitly set to 0 skips setBounds, leaving the drawable with whatever bounds it
		// already had.
		if (leftDrawable!=null && leftWidth!=0 && leftHeight!=0) { leftDrawable.setBounds(0, 0, leftWidth, leftHeight); }
		if (rightDrawable!=null && rightWidth!=0 && rightHeight!=0) { rightDrawable.setBounds(0, 0, rightWidth, rightHeight); }
		if (topDrawable!=null && topWidth!=0 && topHeight!=0) { topDrawable.setBounds(0, 0, topWidth, topHeight); }
		if (bottomDrawable!=null && bottomWidth!=0 && bottomHeight!=0) { bottomDrawable.setBounds(0, 0, bottomWidth, bottomHeight); }
		
		// Unlike the intrinsic-bounds variant, setCompoundDrawables draws each drawable at its
		// current bounds, so sizing must happen first; null sides stay empty.
		setCompoundDrawables(leftDrawable, topDrawable, rightDrawable, bottomDrawable);
	}

	/**
	 * 为DrawableTextView设置左上右下显示的图标
	 */
	public void setDrawables(Drawable left, Drawable top, Drawable right,
			Drawable bottom) {
		// A null argument keeps the drawable already on that side, so this method cannot clear a
		// side.
		if (null != left) {
			leftDrawable = left;
			// No zero check here, unlike the constructor; a 0 size gives an empty box.
			left.setBounds(0, 0, leftWidth, leftHeight);
		}
		if (null != top) {
			topDrawable = top;
			top.setBounds(0, 0, topWidth, topHeight);
		}
		if (null != right) {
			rightDrawable = right;
			right.setBounds(0, 0, rightWidth, rightHeight);
		}
		if (null != bottom) {
			bottomDrawable = bottom;
			bottom.setBounds(0, 0, bottomWidth, bottomHeight);
		}
		setCompoundDrawables(leftDrawable, topDrawable, rightDrawable,
				bottomDrawable);
	}

}
