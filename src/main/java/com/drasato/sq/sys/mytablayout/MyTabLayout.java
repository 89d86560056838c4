package com.drasato.sq.sys.mytablayout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.design.widget.TabLayout;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * The tab strip of the home, 9.9 and favourites tabs: a TabLayout whose selection underline can
 * be given a fixed width ({@link #setmControllWidth}, in dp), centred under the selected tab.
 */
public class MyTabLayout extends TabLayout {

    private int controlledWidth;
    private final Paint indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MyTabLayout(Context context) {
        super(context);
    }

    public MyTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setmControllWidth(int widthDp) {
        controlledWidth = (int) (widthDp * getResources().getDisplayMetrics().density);
        setSelectedTabIndicatorHeight(0);
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (controlledWidth <= 0 || getChildCount() == 0 || getSelectedTabPosition() < 0) {
            return;
        }
        ViewGroup strip = (ViewGroup) getChildAt(0);
        View tab = strip.getChildAt(getSelectedTabPosition());
        if (tab == null) {
            return;
        }
        float center = strip.getLeft() + tab.getLeft() + tab.getWidth() / 2f;
        float height = 2 * getResources().getDisplayMetrics().density;
        indicatorPaint.setColor(getTabTextColors() == null ? 0xFFFF4A4A
                : getTabTextColors().getColorForState(SELECTED_STATE_SET, 0xFFFF4A4A));
        canvas.drawRect(center - controlledWidth / 2f, getHeight() - height,
                center + controlledWidth / 2f, getHeight(), indicatorPaint);
    }
}
