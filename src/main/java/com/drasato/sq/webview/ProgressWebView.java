package com.drasato.sq.webview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.ProgressBar;

import com.drasato.sq.R;
import com.drasato.sq.utils.DensityUtils;

/**
 * A web view with a thin loading bar along its top edge; {@link ProgressChromeClient} moves the
 * bar and hides it when the page is loaded.
 */
@SuppressWarnings("deprecation")
public class ProgressWebView extends ItemWebView {

    public ProgressBar progressBar;

    public ProgressWebView(Context context) {
        super(context);
        addProgressBar(context);
    }

    public ProgressWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        addProgressBar(context);
    }

    private void addProgressBar(Context context) {
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setProgressDrawable(context.getResources().getDrawable(R.drawable.web_progress));
        progressBar.setMax(100);
        addView(progressBar, new AbsoluteLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                DensityUtils.dp2px(context, 2), 0, 0));
    }
}
