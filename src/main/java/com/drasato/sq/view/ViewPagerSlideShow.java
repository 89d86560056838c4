/*
 * Steals a gesture from child views once the finger has moved more than touchSlop pixels from
 * where it went down, on either axis; otherwise the pager's own interception logic decides. The
 * down point is stored in fields and read by every later ACTION_MOVE of the same gesture.
 */
package com.drasato.sq.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class ViewPagerSlideShow extends ViewPager {

    private boolean locked=false;
    private int lastDownX,lastDownY;
    /**
     * Distance in raw pixels, not scaled for screen density, that a move must exceed before the
     * gesture is taken.
     */
    private int touchSlop;

    public ViewPagerSlideShow(Context context) {
        super(context);
        initTouchSlop();
    }

    public ViewPagerSlideShow(Context context, AttributeSet attrs) {
        super(context, attrs);
        initTouchSlop();
    }


    private void initTouchSlop(){
        touchSlop = 10;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean ret=true;

        switch(ev.getActionMasked() ) {
            case MotionEvent.ACTION_DOWN:
                // Moves are measured from this down point, not from the previous move event.
                lastDownX=(int)ev.getX();
                lastDownY=(int)ev.getY();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:

                break;
            case MotionEvent.ACTION_POINTER_UP:

                break;
            case MotionEvent.ACTION_UP:

                break;
            case MotionEvent.ACTION_MOVE:
                // Example: down at (100, 200) and a move to (108, 230) give a y difference of 30,
                // which exceeds 10 and is at least |8|, so the first test intercepts. If both
                // differences are 10 or less, neither test fires.
                int xDifference = (int)(ev.getX() - lastDownX);
                int yDifference = (int)(ev.getY() - lastDownY);

                //如果y方向上滑动的距离大于touchSlop且y方向上的滑动距离与x方向上的滑动距离之比不小于1，则认为当前发生了上下方向的滑动
                if (Math.abs(yDifference) > touchSlop && Math.abs(yDifference) >= Math
                        .abs(xDifference)) {
                    return true;
                }
                //如果x方向上滑动的距离大于touchSlop且x方向上的滑动距离与y方向上的滑动距离之比不小于1，则认为当前发生了左右方向的滑动
                if (Math.abs(xDifference) > touchSlop && Math.abs(xDifference) >= Math
                        .abs(yDifference)) {
                    return true;
                }

                break;
        }

        // Down, pointer and up events, and small moves, still reach the pager, so it sees the
        // whole gesture.
        ret = super.onInterceptTouchEvent(ev);

        return ret;
    }
}
