/*
 * Builds a dialog with a title, a message whose links can be tapped, and up to three buttons.
 * Callers chain the builder's setters to store text, colors, bold flags, listeners and an optional
 * custom view, then call create(). create() inflates one layout, writes each stored value into its
 * views and hides any button whose text was never set. Nothing reaches the views before create()
 * runs, so setter order does not matter, but a second call to the same setter replaces the first
 * value.
 */
package com.drasato.sq.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drasato.sq.R;

/**
 * Dialog工具类
 *
 */
public class AgreementDialog extends Dialog {


    public AgreementDialog(@NonNull Context context) {
        super(context);
    }

    public AgreementDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    /**
     * Holds the dialog settings until create() reads them; a null title shows as empty text, and a
     * null message leaves the message view as the layout defines it unless a custom view is set.
     */
    public static class AgreementDialogBuilder {
        private Context context;
        private CharSequence message;
        private String title;
        /**
         * A null button text is what hides that button in create(); setting a listener alone does
         * not make the button visible.
         */
        private String positiveText, negativeText, neutralText;
        /**
         * Color strings are only parsed inside create() by Color.parseColor, so a value like
         * "#FF3366" or "#80FF3366" works there, while an unparseable string throws
         * IllegalArgumentException from create() rather than from the setter.
         */
        private String positiveTextColor, negativeTextColor, neutralTextColor;
        private View customView;
        private OnClickListener positiveListener, neutralListener, negativeListener;

        /**
         * Each flag is applied even when false, because create() then sets the typeface to NORMAL,
         * overriding any bold style the layout gives the button.
         */
        private boolean positiveBold = false, neutralBold = false, negativeBold = false;

        /**
         * The context resolves resource ids in the int setters at call time and later supplies the
         * inflater and the dialog in create().
         */
        public AgreementDialogBuilder(Context context) {
            this.context = context;
        }

        public AgreementDialogBuilder setPositiveBold(boolean positiveBold) {
            this.positiveBold = positiveBold;
            return this;
        }

        public AgreementDialogBuilder setNeutralBold(boolean neutralBold) {
            this.neutralBold = neutralBold;
            return this;
        }

        public AgreementDialogBuilder setNegativeBold(boolean negativeBold) {
            this.negativeBold = negativeBold;
            return this;
        }

        public AgreementDialogBuilder setMessage(CharSequence message) {
            this.message = message;
            return this;
        }

        /**
         * The resource is kept as a CharSequence, so styled text survives in the field.
         */
        public AgreementDialogBuilder setMessage(int message) {
            // Spans kept here, such as a URLSpan, are what the link handling in create() makes
            // tappable.
            this.message = context.getText(message);
            return this;
        }

        public AgreementDialogBuilder setTitle(int title) {
            // getText returns a CharSequence, and the cast to String only succeeds when the
            // resource has no styling markup; a styled resource throws ClassCastException here.
            this.title = (String) context.getText(title);
            return this;
        }

        public AgreementDialogBuilder setTitle(String title) {
            this.title = title;
            return this;
        }

        public AgreementDialogBuilder setCustomView(View v) {
            this.customView = v;
            return this;
        }

        public AgreementDialogBuilder setPositiveButton(int text, OnClickListener listener) {
            // The same String cast as setTitle(int) applies, so a label resource must be plain
            // text.
            this.positiveText = (String) context.getText(text);
            this.positiveListener = listener;
            return this;
        }

        public AgreementDialogBuilder setPositiveButton(String text, OnClickListener listener) {
            this.positiveText = text;
            this.positiveListener = listener;
            return this;
        }

        /**
         * The color is stored unparsed; a bad value only fails later, when create() parses it.
         */
        public AgreementDialogBuilder setPositiveTextColor(String str) {
            this.positiveTextColor = str;
            return this;
        }

        public AgreementDialogBuilder setNeutralButton(int text, OnClickListener listener) {
            this.neutralText = (String) context.getText(text);
            this.neutralListener = listener;
            return this;
        }

        public AgreementDialogBuilder setNeutralButton(String text, OnClickListener listener) {
            this.neutralText = text;
            this.neutralListener = listener;
            return this;
        }

        public AgreementDialogBuilder setNegativeButton(int text, OnClickListener listener) {
            this.negativeText = (String) context.getText(text);
            this.negativeListener = listener;
            return this;
        }

        public AgreementDialogBuilder setNegativeButton(String text, OnClickListener listener) {
            this.negativeText = text;
            this.negativeListener = listener;
            return this;
        }

        /**
         * Returns the new dialog without showing it. Each call inflates a fresh layout, so a
         * builder can create several dialogs, but a customView already attached by an earlier
         * create() throws IllegalStateException when it is added again.
         */
        public AppDialog create() {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(
                            Context.LAYOUT_INFLATER_SERVICE);
            // The dialog is created before the click handlers so the anonymous listeners can
            // capture it as a final variable and pass it back as the DialogInterface.
            final AppDialog dialog = new AppDialog(context, R.style.Dialog2);
            View layout = inflater.inflate(R.layout.dialog_agreement, null);
            // Attaching the layout first puts it in the window with full width and wrapped height
            // before any of its views are filled.
            dialog.addContentView(layout, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            // set the dialog title
            ((TextView) layout.findViewById(R.id.title)).setText(title);

            // set the confirm button
            if (positiveText != null) {
                // The label is set on the positiveButton TextView, but the click handler goes on
                // the bt_right container, and the else branch hides bt_right, so the label
                // disappears along with its container.
                TextView textView = ((TextView) layout.findViewById(R.id.positiveButton));
                textView.setText(positiveText);
                if (positiveListener != null) {
                    layout.findViewById(R.id.bt_right)
                            .setOnClickListener(new View.OnClickListener() {
                                // A click does not dismiss the dialog; the listener must call
                                // dismiss on the DialogInterface it receives if the dialog should
                                // close.
                                public void onClick(View v) {
                                    positiveListener.onClick(dialog,
                                            DialogInterface.BUTTON_POSITIVE);
                                }
                            });
                }
                if (positiveTextColor != null){
                    textView.setTextColor(Color.parseColor(positiveTextColor));
                }
                if (positiveBold) {
                    textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                } else {
                    textView.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                }

            } else {
                // if no confirm button just set the visibility to GONE
                layout.findViewById(R.id.bt_right).setVisibility(
                        View.GONE);
            }

            // set the cancel button
            if (positiveTextColor != null){

            }
            // Mirrors the confirm button, with negativeButton holding the label and bt_left taking
            // the click and the GONE visibility.
            if (negativeText != null) {
                TextView textView = ((TextView) layout.findViewById(R.id.negativeButton));
                textView.setText(negativeText);
                if (negativeListener != null) {
                    layout.findViewById(R.id.bt_left)
                            .setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                    // As with the confirm button, the dialog stays open unless the
                                    // listener closes it.
                                    negativeListener.onClick(dialog,
                                            DialogInterface.BUTTON_NEGATIVE);
                                }
                            });

                }
                if (negativeTextColor != null){
                    textView.setTextColor(Color.parseColor(negativeTextColor));
                }
                if (negativeBold) {
                    textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                } else {
                    textView.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                }
            } else {
                // if no cancel button just set the visibility to GONE
                layout.findViewById(R.id.bt_left).setVisibility(
                        View.GONE);
            }

            // set the neutral button
            if (neutralText != null) {
                // The neutral button follows the same pattern, with bt_mid as the clickable and
                // hideable container.
                TextView textView = ((TextView) layout.findViewById(R.id.neutralButton));
                textView.setText(neutralText);
                if (neutralListener != null) {
                    layout.findViewById(R.id.bt_mid)
                            .setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                    neutralListener.onClick(dialog,
                                            DialogInterface.BUTTON_NEUTRAL);
                                }
                            });
                }
                if (neutralTextColor != null){
                    textView.setTextColor(Color.parseColor(neutralTextColor));
                }

                if (neutralBold) {
                    textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                } else {
                    textView.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                }

            } else {
                layout.findViewById(R.id.bt_mid).setVisibility(
                        View.GONE);
            }
            // set the content message
            if (message != null) {
                // A non-null message takes precedence, so customView is ignored whenever a message
                // was set.
                TextView text = ((TextView) layout.findViewById(R.id.message));
                text.setText(message);
                // LinkMovementMethod makes ClickableSpan parts of the message respond to taps, and
                // the transparent highlight color stops a tapped link from being painted with a
                // selection background.
                text.setMovementMethod(LinkMovementMethod.getInstance());
                text.setHighlightColor(Color.TRANSPARENT);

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

            // Runs only after every view is filled, handing the same layout to the window again as
            // its content.
            dialog.setContentView(layout);
            return dialog;
        }
    }
}
