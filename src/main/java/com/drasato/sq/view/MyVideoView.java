package com.drasato.sq.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.VideoView;

/** The item video of the detail pages' picture pager. */
public class MyVideoView extends VideoView {

    public MyVideoView(Context context) {
        super(context);
    }

    public MyVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** First start after the video uri is set. */
    public void initPlay() {
        requestFocus();
        start();
    }

    /** Shows the video again and goes on playing (the video page came back into view). */
    public void startPlay() {
        setVisibility(View.VISIBLE);
        if (!isPlaying()) {
            start();
        }
    }

    /** Stops playing where it is (the pictures are shown). */
    public void pausePlay() {
        if (isPlaying()) {
            pause();
        }
    }
}
