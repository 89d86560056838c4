package com.drasato.sq.webview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.ProgressBar;

import com.drasato.sq.R;
import com.drasato.sq.utils.DensityUtils;

/**
 * The Taobao authorisation page shown inside the bind-mobile screen (the user taps through it
 * there): an {@link OauthTaobaoWebView} with a loading bar along its top edge.
 */
@SuppressWarnings("deprecation")
public class SemiProgressWebView extends OauthTaobaoWebView {

    public ProgressBar progressBar;

    public SemiProgressWebView(Context context) {
        super(context);
        addProgressBar(context);
    }

    public SemiProgressWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        addProgressBar(context);
    }

    public void setIni(Context context) {
        initSettings();
    }

    private void addProgressBar(Context context) {
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setProgressDrawable(context.getResources().getDrawable(R.drawable.web_progress));
        progressBar.setMax(100);
        addView(progressBar, new AbsoluteLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                DensityUtils.dp2px(context, 2), 0, 0));
    }
}
