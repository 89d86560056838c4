/*
 * Builds a dialog from the texts and listeners gathered by CustomDialogBuilder. create inflates
 * one layout, fills in the title and message, hides the picture and the middle button, and binds
 * the right button to the positive pair and the left button to the negative pair. A button with no
 * text is hidden. A button with text but no listener still shows, but a tap does nothing, because
 * no tap closes the dialog by itself.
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
 * The app's dialog (the agreement dialog and the permission dialogs): a title, a message that
 * may be styled text, and up to two buttons.
 */
public class AppDialog extends Dialog {

    /**
     * The theme is a style resource; create always passes R.style.Dialog2.
     */
    public AppDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    /** Collects the texts and listeners; create() builds the dialog from them. */
    public static class CustomDialogBuilder {
        private final Context context;
        /**
         * Texts and listeners stay null until their setter runs, and a null text hides that button
         * in create.
         */
        private String title;
        private CharSequence message;
        private String positiveText, negativeText;
        private OnClickListener positiveListener, negativeListener;

        public CustomDialogBuilder(Context context) {
            this.context = context;
        }

        /**
         * Each setter returns the builder so calls can be chained; a later call for the same part
         * replaces the earlier one.
         */
        public CustomDialogBuilder setTitle(String title) {
            this.title = title;
            return this;
        }

        public CustomDialogBuilder setMessage(CharSequence message) {
            this.message = message;
            return this;
        }

        public CustomDialogBuilder setPositiveButton(String text, OnClickListener listener) {
            this.positiveText = text;
            this.positiveListener = listener;
            return this;
        }

        public CustomDialogBuilder setNegativeButton(String text, OnClickListener listener) {
            this.negativeText = text;
            this.negativeListener = listener;
            return this;
        }

        /** A button without text is hidden; a button's listener decides whether to dismiss. */
        public AppDialog create() {
            final AppDialog dialog = new AppDialog(context, R.style.Dialog2);
            View layout = LayoutInflater.from(context).inflate(R.layout.dialog_normal2_layout, null);
            ((TextView) layout.findViewById(R.id.title)).setText(title);
            ((TextView) layout.findViewById(R.id.message)).setText(message);
            layout.findViewById(R.id.message_pic).setVisibility(View.GONE);
            layout.findViewById(R.id.bt_mid).setVisibility(View.GONE);
            bindButton(dialog, layout.findViewById(R.id.bt_right), (TextView) layout.findViewById(R.id.positiveButton),
                    positiveText, positiveListener, DialogInterface.BUTTON_POSITIVE);
            bindButton(dialog, layout.findViewById(R.id.bt_left), (TextView) layout.findViewById(R.id.negativeButton),
                    negativeText, negativeListener, DialogInterface.BUTTON_NEGATIVE);
            dialog.setContentView(layout);
            return dialog;
        }

        private static void bindButton(final AppDialog dialog, View button, TextView label, String text,
                                       final OnClickListener listener, final int which) {
            if (text == null) {
                button.setVisibility(View.GONE);
                return;
            }
            label.setText(text);
            if (listener != null) {
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The listener receives this dialog and BUTTON_POSITIVE or
                        // BUTTON_NEGATIVE, so one listener can serve both buttons; it must call
                        // dismiss itself to close the dialog.
                        listener.onClick(dialog, which);
                    }
                });
            }
        }
    }
}
