/*
 * Builds a dialog with a title, a plain-text message or a picture card, and up to three buttons.
 * The builder's setters only record values. create() inflates one layout, copies the values into
 * its views and hides every button that has no text. It then chooses the body: a picture title
 * switches to the picture card and hides the message. Otherwise the message shows and the picture
 * card is hidden, and a custom view replaces the content area's children only when no message was
 * set. Button clicks reach the stored listeners with the new dialog and the matching
 * DialogInterface button constant.
 */
package com.drasato.sq.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drasato.sq.R;
import com.drasato.sq.sys.SquareFilletEdge;

/**
 * Dialog工具类
 *
 */
public class CustomDialog extends Dialog {


    public CustomDialog(@NonNull Context context) {
        super(context);
    }

    public CustomDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    public static class CustomDialogBuilder {
        private Context context;
        /**
         * picTitle switches on picture mode; picUrl is only used when picTitle is also non-null.
         */
        private String message, title, picUrl, picTitle;
        private String positiveText, negativeText, neutralText;
        /**
         * These strings go to Color.parseColor inside create(), so "#RRGGBB" or "#AARRGGBB" works
         * there, while an unparseable value throws IllegalArgumentException from create(), not
         * from the setter.
         */
        private String positiveTextColor, negativeTextColor, neutralTextColor;
        private View customView;
        private OnClickListener positiveListener, neutralListener, negativeListener;

        /**
         * Each flag is applied even when false, because create() then forces the typeface to
         * NORMAL.
         */
        private boolean positiveBold = false, neutralBold = false, negativeBold = false;
        /**
         * When false, create() leaves the message gravity as the layout sets it rather than
         * forcing any alignment.
         */
        private boolean messageLeftAligned = false;

        public CustomDialogBuilder(Context context) {
            this.context = context;
        }

        public CustomDialogBuilder setPositiveBold(boolean positiveBold) {
            this.positiveBold = positiveBold;
            return this;
        }

        public CustomDialogBuilder setNeutralBold(boolean neutralBold) {
            this.neutralBold = neutralBold;
            return this;
        }

        public CustomDialogBuilder setNegativeBold(boolean negativeBold) {
            this.negativeBold = negativeBold;
            return this;
        }

        /**
         * Returns void, unlike the other setters, so it cannot sit inside a builder chain; call it
         * on the builder variable before create().
         */
        public void setMessageLeftAligned(boolean messageLeftAligned) {
            this.messageLeftAligned = messageLeftAligned;
        }

        public CustomDialogBuilder setMessage(String message) {
            this.message = message;
            return this;
        }

        public CustomDialogBuilder setPicTitle(String picTitle) {
            this.picTitle = picTitle;
            return this;
        }

        /**
         * The URL goes to Glide exactly as given, and only when a picture title is also set.
         */
        public CustomDialogBuilder setPicUrl(String url) {
            this.picUrl = url;
            return this;
        }

        public CustomDialogBuilder setMessage(int message) {
            // toString drops any styling in the resource, because the message is stored as a plain
            // String.
            this.message = context.getText(message).toString();
            return this;
        }

        public CustomDialogBuilder setTitle(int title) {
            // The cast to String only succeeds for a resource without styling markup; a styled one
            // throws ClassCastException.
            this.title = (String) context.getText(title);
            return this;
        }

        public CustomDialogBuilder setTitle(String title) {
            this.title = title;
            return this;
        }

        public CustomDialogBuilder setCustomView(View v) {
            this.customView = v;
            return this;
        }

        public CustomDialogBuilder setPositiveButton(int text, OnClickListener listener) {
            // Button label resources face the same String cast, so they must be plain text.
            this.positiveText = (String) context.getText(text);
            this.positiveListener = listener;
            return this;
        }

        public CustomDialogBuilder setPositiveButton(String text, OnClickListener listener) {
            this.positiveText = text;
            this.positiveListener = listener;
            return this;
        }

        public CustomDialogBuilder setPositiveTextColor(String str) {
            this.positiveTextColor = str;
            return this;
        }

        public CustomDialogBuilder setNeutralButton(int text, OnClickListener listener) {
            this.neutralText = (String) context.getText(text);
            this.neutralListener = listener;
            return this;
        }

        public CustomDialogBuilder setNeutralButton(String text, OnClickListener listener) {
            this.neutralText = text;
            this.neutralListener = listener;
            return this;
        }

        public CustomDialogBuilder setNegativeButton(int text, OnClickListener listener) {
            this.negativeText = (String) context.getText(text);
            this.negativeListener = listener;
            return this;
        }

        public CustomDialogBuilder setNegativeButton(String text, OnClickListener listener) {
            this.negativeText = text;
            this.negativeListener = listener;
            return this;
        }

        /**
         * Returns the new dialog without showing it. For example, with message "Hi" and picTitle
         * "Cover", the message text is set first, then the picture branch hides R.id.message, so
         * only the picture card shows. A customView already attached by an earlier create() throws
         * IllegalStateException when added again.
         */
        public CustomDialog create() {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(
                            Context.LAYOUT_INFLATER_SERVICE);
            // The dialog exists before the click handlers so they can capture it as final and pass
            // it to the listeners.
            final CustomDialog dialog = new CustomDialog(context, R.style.Dialog2);
            View layout = inflater.inflate(R.layout.dialog_normal2_layout, null);
            // Attaching the layout first puts it in the window at full width and wrapped height
            // before its views are filled.
            dialog.addContentView(layout, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            // set the dialog title
            ((TextView) layout.findViewById(R.id.title)).setText(title);

            // set the confirm button
            if (positiveText != null) {
                // The label goes on the positiveButton TextView, while the click handler and the
                // GONE visibility both target the bt_right container.
                TextView textView = ((TextView) layout.findViewById(R.id.positiveButton));
                textView.setText(positiveText);
                if (positiveListener != null) {
                    layout.findViewById(R.id.bt_right)
                            .setOnClickListener(new View.OnClickListener() {
                                // A click does not close the dialog; the listener must call
                                // dismiss on the DialogInterface if needed.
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
            // the click and the visibility.
            if (negativeText != null) {
                TextView textView = ((TextView) layout.findViewById(R.id.negativeButton));
                textView.setText(negativeText);
                if (negativeListener != null) {
                    layout.findViewById(R.id.bt_left)
                            .setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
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
                // The neutral button uses bt_mid as its clickable and hideable container.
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
                // Only LEFT is ever applied; leaving the flag false keeps the layout's own
                // gravity.
                if (messageLeftAligned) {
                    text.setGravity(Gravity.LEFT);
                }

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

            // Picture mode overrides the message: the message view is hidden even if text was just
            // set on it.
            if (picTitle != null) {
                layout.findViewById(R.id.message).setVisibility(View.GONE);
                if (picUrl != null) {
                    SquareFilletEdge imageView = (SquareFilletEdge) layout.findViewById(R.id.message_pic_url);
                    // Glide loads the image asynchronously, so the picture can appear after the
                    // dialog is already on screen.
                    com.bumptech.glide.Glide.with(context).load(picUrl).into(imageView);
                }
                TextView title = (TextView) layout.findViewById(R.id.message_pic_title);
                title.setText(picTitle);
            } else {
                // Without a picture title, the picture container is set to GONE, so it takes no
                // space and the message area fills the body.
                layout.findViewById(R.id.message_pic).setVisibility(View.GONE);
            }
            // Runs after all views are filled, installing the same layout as the window content.
            dialog.setContentView(layout);

            return dialog;
        }
    }
}
