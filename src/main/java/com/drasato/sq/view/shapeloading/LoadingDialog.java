/*
 * A loading dialog configured by a Builder that holds the delay, the text and the cancel flags.
 * The constructor applies the cancel flags, and onCreate inflates the layout and passes the delay
 * and text to its LoadingView. Showing the dialog makes that view visible and dismissing it hides
 * the view, so the view's visibility follows the dialog.
 */
package com.drasato.sq.view.shapeloading;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import com.drasato.sq.R;

public class LoadingDialog extends Dialog {
    private LoadingView loadingView;
    private Builder builder;

    private LoadingDialog(Builder builder) {
        super(builder.context, R.style.custom_dialog);
        this.builder = builder;
        // The cancel flags depend only on the builder, so they are set before onCreate runs.
        setCancelable(this.builder.cancelable);
        setCanceledOnTouchOutside(this.builder.canceledOnTouchOutside);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_dialog);
        loadingView = (LoadingView) findViewById(R.id.loadView);
        // Builder values are read once, when the dialog is first created, so changing them
        // afterwards does not update the view.
        loadingView.setDelay(builder.delay);
        loadingView.setLoadingText(builder.loadingText);

        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Hiding the view here and making it visible in show lets the same dialog be shown
                // again.
                loadingView.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void show() {
        // super.show runs onCreate on the first call, so loadingView is assigned before it is used
        // here.
        super.show();
        loadingView.setVisibility(View.VISIBLE);
    }

    public Builder getBuilder() {
        return builder;
    }

    public static class Builder {
        private Context context;

        private int delay = 80;
        private CharSequence loadingText;
        private boolean cancelable = true;
        private boolean canceledOnTouchOutside = true;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setDelay(int delay) {
            this.delay = delay;
            return this;
        }

        public Builder setLoadingText(CharSequence loadingText) {
            this.loadingText = loadingText;
            return this;
        }

        public Builder setLoadingTextRes(int resId) {
            // The string is resolved at once from the builder's context.
            loadingText = context.getString(resId);
            return this;
        }

        /**
         * Overwrites the outside-touch flag too, so call setCanceledOnTouchOutside2 after this to
         * make the two flags differ.
         */
        public Builder setCancelable2(boolean cancelable) {
            this.cancelable = cancelable;
            this.canceledOnTouchOutside = cancelable;
            return this;
        }

        public Builder setCanceledOnTouchOutside2(boolean cancelable) {
            this.canceledOnTouchOutside = cancelable;
            return this;
        }

        public LoadingDialog create() {
            return new LoadingDialog(this);
        }

        /**
         * Creates and shows in one step, returning the dialog so the caller can dismiss it later.
         */
        public LoadingDialog show2() {
            LoadingDialog dialog = create();
            dialog.show();
            return dialog;
        }
    }
}
