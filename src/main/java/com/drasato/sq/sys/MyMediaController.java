package com.drasato.sq.sys;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.MediaController;

/**
 * Playback controls of the item video, kept inside the video's own frame rather than at the
 * bottom of the window.
 */
public class MyMediaController extends MediaController {

    private final FrameLayout container;

    public MyMediaController(Context context, FrameLayout container) {
        super(context);
        this.container = container;
    }

    @Override
    public void setAnchorView(View view) {
        super.setAnchorView(container);
    }
}
