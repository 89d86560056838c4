package com.drasato.sq.layout;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.drasato.sq.callback.SimpleCallback;
import com.drasato.sq.inTF.OnBounceDistanceChangeListener;

/**
 * A frame whose content can be dragged down (when the list inside is at its top, see
 * {@link #reachedTop}) or sideways, with resistance. The listener hears the distance and
 * direction ({@link OnBounceDistanceChangeListener}'s DIRECTION_* codes) while dragging
 * (onDistanceChange) and on release (onFingerUp); the content then springs back unless the owner
 * closed it with {@link #animateClose}.
 */
public class ReBoundLayout extends FrameLayout {

    /** Set by the owner: the list inside is scrolled to its top, so a pull down drags. */
    public boolean reachedTop = true;
    /** Of the last release: distance per millisecond, and the drag's duration (ms). */
    public float speed;
    public long duration;
    /** When the current drag began (ms), 0 between drags. */
    public long startTime;

    private OnBounceDistanceChangeListener listener;
    private boolean needReset = true;
    private int resetDistance;
    private final int touchSlop;
    private float downX, downY;
    private int direction = 0;
    private boolean closing = false;

    public ReBoundLayout(Context context) {
        this(context, null);
    }

    public ReBoundLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * Whether the layout clears {@link #startTime}, {@link #speed} and {@link #duration} itself
     * after each release (off: the owner reads and clears them).
     */
    public void setNeedReset(boolean needReset) {
        this.needReset = needReset;
    }

    /** The drag distance past which the owner closes the screen on release. */
    public void setResetDistance(int resetDistance) {
        this.resetDistance = resetDistance;
    }

    public void setOnBounceDistanceChangeListener(OnBounceDistanceChangeListener listener) {
        this.listener = listener;
    }

    /** Slides the content out downwards, then calls back. */
    public void animateClose(final SimpleCallback callback) {
        closing = true;
        View content = getChildAt(0);
        if (content == null) {
            callback.onDone();
            return;
        }
        content.animate().translationY(getHeight()).alpha(0f).setDuration(250)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        callback.onDone();
                    }
                }).start();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                direction = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - downX;
                float dy = ev.getY() - downY;
                if (Math.abs(dy) > touchSlop && Math.abs(dy) > Math.abs(dx)) {
                    if (dy > 0 && reachedTop) {
                        direction = OnBounceDistanceChangeListener.DIRECTION_DOWN;
                    }
                } else if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy)) {
                    direction = dx < 0 ? OnBounceDistanceChangeListener.DIRECTION_LEFT
                            : OnBounceDistanceChangeListener.DIRECTION_RIGHT;
                }
                if (direction != 0) {
                    startTime = System.currentTimeMillis();
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        View content = getChildAt(0);
        if (direction == 0 || content == null || closing) {
            return super.onTouchEvent(ev);
        }
        int distance = distance(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                move(content, distance);
                if (listener != null) {
                    listener.onDistanceChange(distance, direction);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                duration = Math.max(1, System.currentTimeMillis() - startTime);
                speed = distance / (float) duration;
                int released = direction;
                direction = 0;
                if (listener != null) {
                    listener.onFingerUp(distance, released);
                }
                if (needReset) {
                    startTime = 0;
                    speed = 0;
                    duration = 0;
                }
                if (!closing) {
                    content.animate().translationX(0).translationY(0).setDuration(200).setListener(null).start();
                }
                return true;
            default:
                return true;
        }
    }

    /** How far the content has gone, half the finger's way (resistance), never negative. */
    private int distance(MotionEvent ev) {
        float d;
        if (direction == OnBounceDistanceChangeListener.DIRECTION_DOWN) {
            d = ev.getY() - downY;
        } else if (direction == OnBounceDistanceChangeListener.DIRECTION_LEFT) {
            d = downX - ev.getX();
        } else {
            d = ev.getX() - downX;
        }
        return (int) Math.max(0, d / 2);
    }

    private void move(View content, int distance) {
        if (direction == OnBounceDistanceChangeListener.DIRECTION_DOWN) {
            content.setTranslationY(distance);
        } else if (direction == OnBounceDistanceChangeListener.DIRECTION_LEFT) {
            content.setTranslationX(-distance);
        } else {
            content.setTranslationX(distance);
        }
    }
}
