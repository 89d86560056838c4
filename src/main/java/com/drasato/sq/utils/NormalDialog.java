/*
 * Builds a simpler dialog with a title, a message or custom view, and at most two buttons. The
 * builder stores text, listeners and the custom view. create() inflates one layout, writes the
 * values into it, hides any button without text and returns the dialog without showing it. Clicks
 * go straight to the stored listener, together with the dialog and the matching DialogInterface
 * button constant.
 */
package com.drasato.sq.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drasato.sq.R;

/**
 * Dialog工具类
 *
 */
public class NormalDialog extends Dialog {
    public NormalDialog(Context context) {
        super(context);
    }

    public NormalDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public static class NormalDialogBuilder {
        private Context context;
        /**
         * A null title shows as empty text; a null message leaves the layout's message view
         * untouched unless a custom view is set.
         */
        private String message, title;
        private String positiveText, negativeText;
        private View customView;
        /**
         * A button with text but a null listener is still shown; tapping it neither runs code here
         * nor closes the dialog.
         */
        private OnClickListener positiveListener, negativeListener;

        public NormalDialogBuilder(Context context) {
            this.context = context;
        }

        public NormalDialogBuilder setMessage(String message) {
            this.message = message;
            return this;
        }

        public NormalDialogBuilder setMessage(int message) {
            // toString drops any styling in the resource, since the message is kept as a plain
            // String.
            this.message = context.getText(message).toString();
            return this;
        }

        public NormalDialogBuilder setTitle(int title) {
            // The cast to String only succeeds for an unstyled resource; a styled one throws
            // ClassCastException.
            this.title = (String) context.getText(title);
            return this;
        }

        public NormalDialogBuilder setTitle(String title) {
            this.title = title;
            return this;
        }

        public NormalDialogBuilder setCustomView(View v) {
            this.customView = v;
            return this;
        }

        public NormalDialogBuilder setPositiveButton(int text, OnClickListener listener) {
            // Label resources face the same String cast, so they must be plain text.
            this.positiveText = (String) context.getText(text);
            this.positiveListener = listener;
            return this;
        }

        public NormalDialogBuilder setPositiveButton(String text, OnClickListener listener) {
            this.positiveText = text;
            this.positiveListener = listener;
            return this;
        }

        public NormalDialogBuilder setNegativeButton(int text, OnClickListener listener) {
            this.negativeText = (String) context.getText(text);
            this.negativeListener = listener;
            return this;
        }

        public NormalDialogBuilder setNegativeButton(String text, OnClickListener listener) {
            this.negativeText = text;
            this.negativeListener = listener;
            return this;
        }

        /**
         * Returns a new dialog on each call, without showing it; a customView attached by an
         * earlier call throws IllegalStateException when added again.
         */
        public NormalDialog create() {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(
                            Context.LAYOUT_INFLATER_SERVICE);
            // Created before the click handlers so they can capture the dialog as final and pass
            // it back to the listeners.
            final NormalDialog dialog = new NormalDialog(context, R.style.Dialog);
            View layout = inflater.inflate(R.layout.dialog_normal_layout, null);
            // The layout enters the window at full width and wrapped height before its views are
            // filled.
            dialog.addContentView(layout, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            // set the dialog title
            ((TextView) layout.findViewById(R.id.title)).setText(title);

            // set the confirm button
            if (positiveText != null) {
                ((Button) layout.findViewById(R.id.positiveButton))
                        .setText(positiveText);
                // The listener is set on the Button itself, the same view the else branch hides.
                if (positiveListener != null) {
                    ((Button) layout.findViewById(R.id.positiveButton))
                            .setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                    // The click does not dismiss the dialog; the listener must do
                                    // that through the DialogInterface it receives.
                                    positiveListener.onClick(dialog,
                                            DialogInterface.BUTTON_POSITIVE);
                                }
                            });
                }
            } else {
                // if no confirm button just set the visibility to GONE
                layout.findViewById(R.id.positiveButton).setVisibility(
                        View.GONE);
            }
            // set the cancel button
            if (negativeText != null) {
                ((Button) layout.findViewById(R.id.negativeButton))
                        .setText(negativeText);
                if (negativeListener != null) {
                    ((Button) layout.findViewById(R.id.negativeButton))
                            .setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                    // As with the confirm button, closing the dialog is left to
                                    // the listener.
                                    negativeListener.onClick(dialog,
                                            DialogInterface.BUTTON_NEGATIVE);
                                }
                            });
                }
            } else {
                // if no cancel button just set the visibility to GONE
                layout.findViewById(R.id.negativeButton).setVisibility(
                        View.GONE);
            }
            // set the content message
            if (message != null) {
                ((TextView) layout.findViewById(R.id.message))
                        .setText(message);
            } else if (customView != null) {
                // if no message set
                // add the customView to the dialog
                ((LinearLayout) layout.findViewById(R.id.content))
                        .removeAllViews();
                ((LinearLayout) layout.findViewById(R.id.content)).addView(
                        customView, new ViewGroup.LayoutParams(
                                ViewGroup.LayoutParams.FILL_PARENT,
                                ViewGroup.LayoutParams.FILL_PARENT));
            }
            // Runs after the views are filled, installing the same layout as the window content.
            dialog.setContentView(layout);
            return dialog;
        }
    }
}
