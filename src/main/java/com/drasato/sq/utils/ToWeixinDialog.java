/*
 * Builds a dialog with a title, up to three buttons, a message or custom body, and a toggle backed
 * by the nextNoTip preference. The Builder only stores text, colours and listeners until create()
 * is called. create() inflates the layout, wires each configured button to call its listener with
 * the dialog and the matching BUTTON_ constant, and hides any button left unset. The toggle reads
 * and flips nextNoTip in the "share" preferences, so its state outlives the dialog; nothing in the
 * dialog itself acts on the flag.
 */
package com.drasato.sq.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drasato.sq.R;
import com.drasato.sq.view.DrawableTextView;

public class ToWeixinDialog extends Dialog {

    public ToWeixinDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    public ToWeixinDialog(@NonNull Context context) {
        super(context);
    }

    /**
     * Setters may be called in any order before create(). Each returns the Builder for chaining,
     * and a later call overwrites an earlier one.
     */
    public static class Builder {
        private Context context;
        private String messageText;
        private String titleText;
        private String positiveText, negativeText, neutralText;
        private String positiveColor, negativeColor, neutralColor;
        private DialogInterface.OnClickListener positiveListener, negativeListener, neutralListener;
        /**
         * A custom body that is used only when no message text has been set.
         */
        private View contentView;
        /**
         * boldTitle is stored but never read by create().
         */
        private boolean positiveBold = false, boldTitle = false, boldButtons = false;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * Set the Dialog message from String
         * @return
         */
        public Builder setMessage(String message) {
            this.messageText = message;
            return this;
        }

        /**
         * Set the Dialog message from resource
         * @param message
         * @return
         */
        public Builder setMessage(int message) {
            // Uses toString(), so a styled resource is accepted here, unlike the title and button
            // overloads, which cast getText to String and so need a plain string.
            this.messageText = context.getText(message).toString();
            return this;
        }

        /**
         * Set the Dialog title from resource
         * @param title
         * @return
         */
        public Builder setTitle(int title) {
            this.titleText = (String) context.getText(title);
            return this;
        }

        /**
         * Set the Dialog title from String
         * @param title
         * @return
         */
        public Builder setTitle(String title) {
            this.titleText = title;
            return this;
        }

        /**
         * Set a custom content view for the Dialog.
         * If a message is set, the contentView is not
         * added to the Dialog...
         * @param v
         * @return
         */
        public Builder setContentView(View v) {
            this.contentView = v;
            return this;
        }

        public Builder setPositiveBold(boolean bold) {
            this.positiveBold = bold;
            return this;
        }

        public Builder setBoldTitle(boolean title) {
            this.boldTitle = title;
            return this;
        }

        public Builder setBoldButtons(boolean buttons) {
            this.boldButtons = buttons;
            return this;
        }

        /**
         * OnClickListener here resolves to DialogInterface.OnClickListener, inherited through
         * Dialog, so it is the same type the other setters take.
         */
        public Builder setPositiveButton(int positiveButtonText,
                                         OnClickListener listener) {
            this.positiveText = (String) context.getText(positiveButtonText);
            this.positiveListener = listener;
            return this;
        }

        public Builder setPositiveButton(String positiveButtonText,
                                         OnClickListener listener) {
            this.positiveText = positiveButtonText;
            this.positiveListener = listener;
            return this;
        }

        public Builder setPositiveColor(String color) {
            this.positiveColor = color;
            return this;
        }

        public Builder setNeutralButton(int neutralButtonText,
                                        DialogInterface.OnClickListener listener) {
            this.neutralText = (String) context.getText(neutralButtonText);
            this.neutralListener = listener;
            return this;
        }

        public Builder setNeutralButton(String neutralButtonText,
                                        DialogInterface.OnClickListener listener) {
            this.neutralText = neutralButtonText;
            this.neutralListener = listener;
            return this;
        }

        public Builder setNegativeButton(int negativeButtonText,
                                         DialogInterface.OnClickListener listener) {
            this.negativeText = (String) context.getText(negativeButtonText);
            this.negativeListener = listener;
            return this;
        }

        public Builder setNegativeButton(String negativeButtonText,
                                         DialogInterface.OnClickListener listener) {
            this.negativeText = negativeButtonText;
            this.negativeListener = listener;
            return this;
        }

        /**
         * Create the Dialog
         * @return
         */
        public ToWeixinDialog create() {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // instantiate the dialog with the custom Theme
            final ToWeixinDialog dialog = new ToWeixinDialog(context, R.style.Dialog2);
            final View layout = inflater.inflate(R.layout.dialog_toweixin, null);
            dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            // The toggle's left drawable mirrors the stored flag, and shows unselected when the
            // key has never been written.
            final DrawableTextView nextTip = layout.findViewById(R.id.dg_to_weixin_nexttip);
            PrefsHelper prefs = PrefsHelper.getInstance("share", context);
            Drawable dw;
            if (prefs.getBoolean("nextNoTip", false)) {
                dw = ContextCompat.getDrawable(context,R.mipmap.dg_weixin_select);
                nextTip.setDrawables(dw, null, null, null);
            } else {
                dw = ContextCompat.getDrawable(context,R.mipmap.dg_weixin_unselect);
                nextTip.setDrawables(dw, null, null, null);
            }
            // Each click reads the flag again rather than relying on the drawable, writes its
            // opposite and swaps the icon to match. False becomes true with the selected icon, and
            // true becomes false with the unselected one.
            nextTip.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PrefsHelper prefs = PrefsHelper.getInstance("share", context);
                    Drawable dw;
                    if (prefs.getBoolean("nextNoTip", false)) {
                        prefs.putBoolean("nextNoTip", false);
                        dw = ContextCompat.getDrawable(context,R.mipmap.dg_weixin_unselect);
                        nextTip.setDrawables(dw, null, null, null);
                    } else {
                        prefs.putBoolean("nextNoTip", true);
                        dw = ContextCompat.getDrawable(context,R.mipmap.dg_weixin_select);
                        nextTip.setDrawables(dw, null, null, null);
                    }
                }
            });
            TextView title = layout.findViewById(R.id.title);


            // Set even when no title was given; a null titleText leaves the title empty.
            title.setText(titleText);
            // set the confirm button
            if (positiveText != null) {
                TextView positiveButton = layout.findViewById(R.id.positiveButton);
                positiveButton.setText(positiveText);
                // A button with text but no listener stays visible and ignores clicks. The handler
                // goes on the bt_right container, while the text goes on positiveButton inside it.
                if (positiveListener != null) {
                    layout.findViewById(R.id.bt_right).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            positiveListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                        }
                    });
                }
                if (positiveColor != null) {
                    // The colour must be a string that Color.parseColor accepts; anything else
                    // throws IllegalArgumentException when create() runs.
                    positiveButton.setTextColor(Color.parseColor(positiveColor));
                }
                // positiveBold styles only this button; boldButtons styles the negative and
                // neutral ones below.
                if (positiveBold) {
                    positiveButton.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                } else {
                    positiveButton.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                }
            } else {
                // if no confirm button just set the visibility to GONE
                layout.findViewById(R.id.bt_right).setVisibility(View.GONE);
            }

            if (positiveColor != null) {

            }

            // set the cancel button
            if (negativeText != null) {
                TextView negativeButton = layout.findViewById(R.id.negativeButton);
                negativeButton.setText(negativeText);
                if (negativeListener != null) {
                    // The caller receives the dialog and BUTTON_NEGATIVE and must dismiss it
                    // itself, because the handler does nothing else.
                    layout.findViewById(R.id.bt_left).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            negativeListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                        }
                    });
                }
                if (negativeColor != null) {
                    negativeButton.setTextColor(Color.parseColor(negativeColor));
                }
                if (boldButtons) {
                    negativeButton.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                } else {
                    negativeButton.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                }
            } else {
                // When no negative text was set, the whole bt_left container is hidden, not just
                // its label.
                layout.findViewById(R.id.bt_left).setVisibility(View.GONE);
            }

            // set the neutral button
            if (neutralText != null) {
                TextView neutralButton = layout.findViewById(R.id.neutralButton);
                neutralButton.setText(neutralText);
                if (neutralListener != null) {
                    layout.findViewById(R.id.bt_mid).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            neutralListener.onClick(dialog, DialogInterface.BUTTON_NEUTRAL);
                        }
                    });
                }
                if (neutralColor != null) {
                    neutralButton.setTextColor(Color.parseColor(neutralColor));
                }
                if (boldButtons) {
                    neutralButton.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                } else {
                    neutralButton.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                }
            } else {
                // Each button is hidden independently, so any mix of the three can be shown.
                layout.findViewById(R.id.bt_mid).setVisibility(View.GONE);
            }

            // set the content message
            if (messageText != null) {
                ((TextView) layout.findViewById(R.id.message)).setText(messageText);
            } else if (contentView != null) {
                // if no message set
                // add the contentView to the dialog body
                ((LinearLayout) layout.findViewById(R.id.content)).removeAllViews();
                ((LinearLayout) layout.findViewById(R.id.content)).addView(
                        contentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }

            // Sets layout as the whole dialog content once every view has been configured.
            dialog.setContentView(layout);
            return dialog;
        }

    }

    /**
     * Only delegates to Dialog.show(). create() does not show the dialog, so show() must be called
     * on the result.
     */
    @Override
    public void show() {
        super.show();
    }

}
