/*
 * Builds the update prompt. The builder collects the message, the button texts and the listeners,
 * then create() inflates the dialog layout, fills it and wires both buttons so that taps go to
 * those listeners. The builder keeps the positive button's view from the last create() call, so
 * setPositiveText can rewrite that button while the dialog stays open.
 */
package com.drasato.sq.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.drasato.sq.R;

/**
 * The new-version dialog. Its update button stays on screen while the APK downloads and shows
 * the progress ({@link UpdateDialogBuilder#setPositiveText}).
 */
public class UpdateDialog extends Dialog {

    public UpdateDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    public static class UpdateDialogBuilder {
        private final Context context;
        private String message;
        private String positiveText, negativeText;
        private OnClickListener positiveListener, negativeListener;
        /**
         * Null until create() runs; after that it holds the button of the most recently created
         * dialog.
         */
        private TextView positiveView;

        public UpdateDialogBuilder(Context context) {
            this.context = context;
        }

        public UpdateDialogBuilder setMessage(String message) {
            this.message = message;
            return this;
        }

        public UpdateDialogBuilder setPositiveButton(String text, OnClickListener listener) {
            this.positiveText = text;
            this.positiveListener = listener;
            return this;
        }

        public UpdateDialogBuilder setNegativeButton(String text, OnClickListener listener) {
            this.negativeText = text;
            this.negativeListener = listener;
            return this;
        }

        /** The update button's text: the download state ("35%", "更新失败"...) once it runs. */
        public void setPositiveText(String text) {
            this.positiveText = text;
            // Before create() only the stored text changes, and create() then copies it onto the
            // button.
            if (positiveView != null) {
                positiveView.setText(text);
            }
        }

        public UpdateDialog create() {
            // The dialog is final so that both click listeners can pass it to the caller's
            // listener.
            final UpdateDialog dialog = new UpdateDialog(context, R.style.Dialog2);
            View layout = LayoutInflater.from(context).inflate(R.layout.dialog_update, null);
            ((TextView) layout.findViewById(R.id.update_message)).setText(message);
            positiveView = (TextView) layout.findViewById(R.id.update_positive);
            positiveView.setText(positiveText);
            positiveView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap does not dismiss the dialog. Closing it is left to the listener, and
                    // with no listener set the tap does nothing.
                    if (positiveListener != null) {
                        positiveListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                    }
                }
            });
            // The negative text is copied only here, so later setNegativeButton calls do not reach
            // an existing dialog.
            TextView negativeView = (TextView) layout.findViewById(R.id.update_negative);
            negativeView.setText(negativeText);
            negativeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (negativeListener != null) {
                        negativeListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                    }
                }
            });
            dialog.setContentView(layout);
            return dialog;
        }
    }
}
