/*
 * Draws its own selection underline after the children once setmControllWidth has given it a
 * positive width, and sets the stock indicator to zero height. The line is 2dp high, centred on
 * the selected tab view found in the first child, and coloured by the selected text colour.
 * createTabFromPool makes tabs as Tab instances; the listener adapter casts each tab it receives
 * on that basis, and a tab can change the typeface of its own title views.
 */
package com.drasato.sq.sys.mytablayout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.design.widget.TabLayout;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * The tab strip of the home, 9.9 and favourites tabs: a TabLayout whose selection underline can
 * be given a fixed width ({@link #setmControllWidth}, in dp), centred under the selected tab.
 * Its tabs ({@link Tab}) can set their title bold or normal; {@link OnTabSelectedListener} hears
 * of them.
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
        // Converts dp to px, e.g. 40dp at density 2.75 gives 110.
        controlledWidth = (int) (widthDp * getResources().getDisplayMetrics().density);
        // Zero height hides the stock underline, so only the one drawn in dispatchDraw shows.
        setSelectedTabIndicatorHeight(0);
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // Nothing is drawn before a width is set, when there are no children, or when no tab is
        // selected.
        if (controlledWidth <= 0 || getChildCount() == 0 || getSelectedTabPosition() < 0) {
            return;
        }
        ViewGroup strip = (ViewGroup) getChildAt(0);
        View tab = strip.getChildAt(getSelectedTabPosition());
        if (tab == null) {
            return;
        }
        // Centre of the selected tab in this view's coordinates, found as strip left plus tab left
        // plus half the tab width: 0 + 200 + 60 = 260, so a 110px line spans 205 to 315.
        float center = strip.getLeft() + tab.getLeft() + tab.getWidth() / 2f;
        float height = 2 * getResources().getDisplayMetrics().density;
        // The colour falls back to a fixed value when no text colours are set or none is given for
        // the selected state.
        indicatorPaint.setColor(getTabTextColors() == null ? 0xFFFF4A4A
                : getTabTextColors().getColorForState(SELECTED_STATE_SET, 0xFFFF4A4A));
        canvas.drawRect(center - controlledWidth / 2f, getHeight() - height,
                center + controlledWidth / 2f, getHeight(), indicatorPaint);
    }

    /** A tab whose title can be set bold (the home tab does it for the selected one). */
    public static class Tab extends TabLayout.Tab {
        public void setTextBold() {
            setTextStyle(Typeface.BOLD);
        }

        public void setTextNormal() {
            setTextStyle(Typeface.NORMAL);
        }

        private void setTextStyle(int style) {
            // Looks up this tab's view by its position in the parent's first child; a tab with no
            // parent is left unchanged.
            View tabView = parent == null ? null : ((ViewGroup) parent.getChildAt(0)).getChildAt(getPosition());
            if (tabView instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) tabView;
                for (int i = 0; i < group.getChildCount(); i++) {
                    if (group.getChildAt(i) instanceof TextView) {
                        ((TextView) group.getChildAt(i)).setTypeface(Typeface.defaultFromStyle(style));
                    }
                }
            }
        }
    }

    public interface OnTabSelectedListener {
        void onTabSelected(Tab tab);

        void onTabUnselected(Tab tab);

        void onTabReselected(Tab tab);
    }

    public void addOnTabSelectedListener(final OnTabSelectedListener listener) {
        // Each call adds one more adapter, and its casts rely on tabs having been made by
        // createTabFromPool.
        addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                listener.onTabSelected((Tab) tab);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                listener.onTabUnselected((Tab) tab);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                listener.onTabReselected((Tab) tab);
            }
        });
    }

    @Override
    protected TabLayout.Tab createTabFromPool() {
        return new Tab();
    }
}
