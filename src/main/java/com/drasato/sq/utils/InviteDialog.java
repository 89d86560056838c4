/*
 * Builds an invite-code dialog whose Builder both sets up the buttons and runs the binding flow
 * against the server. create() inflates the layout and stores the input, message, logo and clear
 * views in Builder fields, so it must run before any lookup or submit. Typing a 6-to-10 character
 * value starts loadInviter, and showInviter turns its reply into the inviter preview and the
 * inviter field. Pressing the positive button calls submitInvite, which reads that field to refuse
 * self-referral, then signs and posts the code. On success it updates the global current user and
 * only then calls the caller's positive listener.
 */
package com.drasato.sq.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;
import com.drasato.sq.R;
import com.drasato.sq.base.BaseApplication;
import com.drasato.sq.base.BaseFragment;
import com.drasato.sq.bean.ResultData;
import com.drasato.sq.bean.User;
import com.drasato.sq.callback.SimpleCallback;
import com.drasato.sq.fragment.AuserFragment;
import com.drasato.sq.sys.CircleBorderTransformation;
import com.drasato.sq.sys.CircleImageView;
import subscriber.ResultSubscriber;

import java.util.HashMap;
import java.util.Map;

public class InviteDialog extends Dialog {

    /**
     * create() passes R.style.Dialog2 here as the theme.
     */
    public InviteDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    public InviteDialog(@NonNull Context context) {
        super(context);
    }

    /**
     * Collects labels, colours and listeners, and create() turns them into an InviteDialog. The
     * same Builder then keeps the view references and the inviter state, so calling create again
     * rebinds those fields to the newest views.
     */
    public static class Builder {
        private Context context;
        /**
         * Used to check that the host activity still exists before async replies touch views, to
         * hide the keyboard, and, when it is an AuserFragment, to refresh the invite code it
         * shows.
         */
        private BaseFragment fragment;
        private EditText inviteInput;
        private TextView messageView;
        private View contentView;
        private LinearLayout logoView;
        private LinearLayout clearButton;
        private String positiveText, negativeText, neutralText;
        private String positiveColor, negativeColor, neutralColor;
        private DialogInterface.OnClickListener positiveListener, negativeListener, neutralListener;
        private boolean positiveBold = false, boldTitle = false, boldButtons = false;
        /**
         * The last looked-up inviter. Each lookup reply sets it, and it becomes null when the
         * input leaves the 6-to-10 length range or is cleared. submitInvite reads it for the
         * self-referral check.
         */
        private User inviter;
        /**
         * True while a bind request is in flight, so repeat taps are ignored. It is cleared only
         * when a reply or error arrives while the fragment's activity is still present.
         */
        private boolean submitting = false;
        /**
         * Radius handed to CircleBorderTransformation for the inviter avatar.
         */
        private int avatarRadius = 6;

        public Builder(Context context, BaseFragment fragment) {
            this.context = context;
            this.fragment = fragment;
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
         * The resource must be a plain string. getText returns a CharSequence, and a styled
         * resource would not cast to String; the same holds for the other int overloads below.
         */
        public Builder setPositiveButton(int positiveButtonText,
                                         DialogInterface.OnClickListener listener) {
            this.positiveText = (String) context.getText(positiveButtonText);
            this.positiveListener = listener;
            return this;
        }

        public Builder setPositiveButton(String positiveButtonText,
                                         DialogInterface.OnClickListener listener) {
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
         * Does nothing until create() has inflated contentView. It shows a busy label during a
         * submit and restores positiveText afterwards.
         */
        private void updatePositiveButton(String text) {
            if (CommonUtils.isNotEmpty(contentView)) {
                TextView positiveButton = contentView.findViewById(R.id.positiveButton);
                positiveButton.setText(text);
            }
        }

        /**
         * Checks the input and then posts the typed code. ok runs only when the server answers
         * with code 1, and fail runs only on a transport error. Views are touched only while the
         * fragment's activity is still present.
         */
        public void submitInvite(SimpleCallback ok, SimpleCallback fail) {
            // The value is trimmed but not passed through InviteUtils.convert as lookups are, so
            // the raw trimmed text is what gets submitted.
            final String inviteOrPhone = inviteInput.getText().toString().trim();
            if (!CommonUtils.isNotEmpty(inviteOrPhone)) {
                messageView.setText("邀请码不能为空！");
                if (messageView.getVisibility() != View.VISIBLE) {messageView.setVisibility(View.VISIBLE);}
                return;
            }
            // Compares trimmed codes, so a self-referral is refused even when one side has stray
            // spaces; inviter is null until a lookup has returned, and again once the input
            // leaves the code length.
            if (CommonUtils.isNotEmpty(inviter) && inviter.getCode().trim().equals(BaseApplication.currentUser.getCode().trim())) {
                messageView.setText("推荐人不能是本人!");
                if (messageView.getVisibility() != View.VISIBLE) {messageView.setVisibility(View.VISIBLE);}
                return;
            }
            // This guard comes after both checks, so an invalid input still shows its message
            // while a request is running.
            if (submitting) {return;}
            submitting = true;
            updatePositiveButton("绑定中..");
            // Unix seconds as a string; for example, 12345678 ms gives "12345". The one value
            // feeds both the signed map and the request arguments, so the two always agree.
            String timestamp = (System.currentTimeMillis() / 1000) + "";
            // The map is used only to compute the signature. The request below takes the same four
            // values again as separate arguments, along with the sign.
            final Map<String, Object> params = new HashMap<>();
            params.put("time", timestamp);
            params.put("utoken", BaseApplication.currentUser.token);
            params.put("id", BaseApplication.currentUser.getId());
            params.put("yqcode", inviteOrPhone);
            String sign = CommonUtils.getSign(params);
            ApiClient.getInstance().request(new ResultSubscriber(){
                @Override
                public void onNext(Object o) {
                    handleResponse((String) o);
                }

                @Override
                public void onCompleted() {}

                @Override
                public void onError(Throwable e1) {
                    // The whole handler is skipped once the host activity is gone, which leaves
                    // submitting set.
                    if (!fragment.isActivityGone()) {
                        submitting = false;
                        updatePositiveButton(positiveText);
                        messageView.setText("数据出错了OX018");
                        if (messageView.getVisibility() != View.VISIBLE) {messageView.setVisibility(View.VISIBLE);}
                        if (fail != null) {fail.onDone();}
                    }
                }

                public void handleResponse(String string) {
                    if (!fragment.isActivityGone()) {
                        submitting = false;
                        updatePositiveButton(positiveText);
                        Gson gg = new Gson();
                        // The server message is shown for every reply, success or not. On any code
                        // other than 1 the dialog only shows that message and neither callback
                        // runs.
                        ResultData resultInfo = gg.fromJson(string, ResultData.class);
                        messageView.setText(resultInfo.msg);
                        if (messageView.getVisibility() != View.VISIBLE) {messageView.setVisibility(View.VISIBLE);}
                        if (resultInfo.code == 1) {
                            BaseApplication.currentUser.setYq_id(resultInfo.result.getYq_id());
                            // Rank only ever goes up. With a stored rank of 2 and a returned rank
                            // of 3, it becomes 3 and the upgrade text replaces the server message.
                            // A returned rank of 2 or 1 leaves it unchanged, and only the binding
                            // toast shows.
                            if (BaseApplication.currentUser.getRank() < resultInfo.result.getRank()) {
                                BaseApplication.currentUser.setRank(resultInfo.result.getRank());
                                Toast.makeText(context,"升级成功",Toast.LENGTH_SHORT).show();
                                messageView.setText("升级成功");
                            } else {
                                Toast.makeText(context,"绑定成功",Toast.LENGTH_SHORT).show();
                            }
                            // Persists currentUser after both the yq_id and the rank have been
                            // updated.
                            CommonUtils.saveUser(context);
                            // This is an exact class match, so a subclass of AuserFragment is not
                            // refreshed.
                            if (fragment.getClass().equals(AuserFragment.class)) {
                                ((AuserFragment)fragment).showInviteCode();
                            }
                            if (ok != null) {ok.onDone();}
                        }
                    }
                }
            }, timestamp, BaseApplication.currentUser.token, inviteOrPhone, BaseApplication.currentUser.getId(), sign);
        }

        /**
         * Fetches the user behind a typed code or phone number and shows it; ok runs after
         * showInviter whatever code the server returned. An answer for a code that is no longer
         * in the input is dropped.
         */
        private void loadInviter(final String inviteOrPhone, SimpleCallback ok) {
            // The converted code is passed straight to request6, and the reply arrives in onNext
            // as a JSON string.
            ApiClient.getInstance().request6(new ResultSubscriber(){
                @Override
                public void onNext(Object o) {
                    handleResponse((String) o);
                }

                @Override
                public void onCompleted() {}

                @Override
                public void onError(Throwable e1) {
                    // Errors for an input that has since changed are dropped too, so a stale
                    // failure cannot hide the preview from a newer lookup.
                    if (!fragment.isActivityGone() && isCurrentInput(inviteOrPhone)) {
                        if (logoView.getVisibility() != View.GONE) {logoView.setVisibility(View.GONE);}
                        messageView.setText("服务器出错了~");
                        if (messageView.getVisibility() != View.VISIBLE) {messageView.setVisibility(View.VISIBLE);}
                    }
                }

                public void handleResponse(String string) {
                    if (!fragment.isActivityGone() && isCurrentInput(inviteOrPhone)) {
                        showInviter(string);
                        if (ok != null) {ok.onDone();}
                    }
                }
            }, inviteOrPhone);
        }

        /**
         * True when the given code equals the current input after the same trim and
         * InviteUtils.convert that the text watcher applied, that is, when the input has not moved
         * on since the request was sent.
         */
        private boolean isCurrentInput(String inviteOrPhone) {
            return inviteOrPhone.equals(InviteUtils.convert(inviteInput.getText().toString().trim()));
        }

        /**
         * inviter is replaced with data.result before the code is checked, so even a code-0 reply
         * overwrites an earlier inviter. Codes other than 0 and 1 change nothing on screen.
         */
        private void showInviter(String string) {
            Gson gg = new Gson();
            ResultData data = gg.fromJson(string, ResultData.class);
            inviter = data.result;
            // Code 0 hides any earlier preview and shows the server's message instead.
            if (data.code == 0) {
                if (logoView.getVisibility() != View.GONE) {logoView.setVisibility(View.GONE);}
                messageView.setText(data.msg);
                if (messageView.getVisibility() != View.VISIBLE) {messageView.setVisibility(View.VISIBLE);}
            } else if (data.code == 1) {
                // Here the codes are compared untrimmed, unlike in submitInvite. The preview is
                // still shown for the user's own code, with the warning above it.
                if (inviter.getCode().equals(BaseApplication.currentUser.getCode())) {
                    messageView.setText("推荐人不能是本人");
                    if (messageView.getVisibility() != View.VISIBLE) {messageView.setVisibility(View.VISIBLE);}
                } else {
                    messageView.setText("");
                    if (messageView.getVisibility() != View.GONE) {messageView.setVisibility(View.GONE);}
                }
                TextView inviterInfo = logoView.findViewById(R.id.login_inviter_info);
                // Shows the inviter's mobile number after a fixed label.
                inviterInfo.setText("推荐人：" + inviter.getMobile());
                CircleImageView logo = logoView.findViewById(R.id.login_icon);
                // The avatar is loaded only for an http or https address; otherwise any earlier
                // load is cleared from the logo.
                if (CommonUtils.isNotEmpty(inviter.getTb_avatar_url()) && inviter.getTb_avatar_url().startsWith("http")) {
                    Glide.with(context)
                            .load(inviter.getTb_avatar_url())
                            .transform(new CircleBorderTransformation(context, avatarRadius, 0x8be4e4e4))
                            .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                            .into(logo);
                } else {
                    Glide.clear(logo);
                }
                // The preview becomes visible only on code 1, after its text and avatar are set.
                logoView.setVisibility(View.VISIBLE);
                fragment.hideKeyboard((View) inviteInput);
            }
        }

        /**
         * Create the Dialog
         * @return
         */
        public InviteDialog create() {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // instantiate the dialog with the custom Theme
            final InviteDialog dialog = new InviteDialog(context, R.style.Dialog2);
            // Kept in a field so that updatePositiveButton can reach the button after create()
            // returns.
            contentView = inflater.inflate(R.layout.dialog_invite, null);
            dialog.addContentView(contentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            // These four lookups fill the fields that the lookup, submit and clear paths all rely
            // on.
            inviteInput = contentView.findViewById(R.id.login_input_inviteOrphone);
            clearButton = contentView.findViewById(R.id.invite_del_words);
            messageView = contentView.findViewById(R.id.login_invite_msg);
            logoView = contentView.findViewById(R.id.login_invite_logo);
            // Clearing the text also fires the watcher with length 0, which sets inviter to null.
            // This listener then hides both the message and the preview.
            clearButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    inviteInput.setText("");
                    messageView.setText("");
                    if (messageView.getVisibility() != View.GONE) {
                        messageView.setVisibility(View.GONE);
                    }
                    if (logoView.getVisibility() != View.GONE) {
                        logoView.setVisibility(View.GONE);
                    }
                }
            });
            inviteInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {}

                @Override
                public void afterTextChanged(Editable s) {
                    // The clear button shows whenever there is any text, including only spaces.
                    if (s.length() > 0) {
                        clearButton.setVisibility(View.VISIBLE);
                    } else {
                        clearButton.setVisibility(View.GONE);
                    }
                    // look up the inviter once the input has the length of an invite code
                    if (s.length() >= 6 && s.length() < 11) {
                        String inviteOrPhone = s.toString().trim();
                        inviteOrPhone = InviteUtils.convert(inviteOrPhone);
                        loadInviter(inviteOrPhone, null);
                    } else {
                        // Only the inviter and the message are reset here; a preview shown earlier
                        // stays visible.
                        inviter = null;
                        messageView.setText("");
                        if (messageView.getVisibility() != View.GONE) {
                            messageView.setVisibility(View.GONE);
                        }
                    }
                }
            });
            // set the confirm button
            if (positiveText != null) {
                TextView positiveButton = contentView.findViewById(R.id.positiveButton);
                positiveButton.setText(positiveText);
                // Without a positive listener the button gets no click handler, so submitInvite is
                // never reached from the dialog.
                if (positiveListener != null) {
                    contentView.findViewById(R.id.bt_right).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The positive listener runs only after a successful bind, so the
                            // dialog stays open on empty input, self-referral, a refused code or
                            // an error. No fail callback is given.
                            submitInvite(new SimpleCallback() {
                                @Override
                                public void onDone() {
                                    positiveListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                                }
                            }, null);
                        }
                    });
                }
                if (positiveColor != null) {
                    // The colour must be a string that Color.parseColor accepts, such as
                    // "#FF0000"; anything else throws IllegalArgumentException.
                    positiveButton.setTextColor(Color.parseColor(positiveColor));
                }
                // positiveBold governs only this button, while boldButtons governs the negative
                // and neutral ones.
                if (positiveBold) {
                    positiveButton.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                } else {
                    positiveButton.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                }
            } else {
                // if no confirm button just set the visibility to GONE
                contentView.findViewById(R.id.bt_right).setVisibility(View.GONE);
            }

            if (positiveColor != null) {

            }

            // set the cancel button
            if (negativeText != null) {
                TextView negativeButton = contentView.findViewById(R.id.negativeButton);
                negativeButton.setText(negativeText);
                if (negativeListener != null) {
                    contentView.findViewById(R.id.bt_left).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The dialog is passed back with BUTTON_NEGATIVE, so the listener can
                            // dismiss it. Nothing else happens on this tap.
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
                contentView.findViewById(R.id.bt_left).setVisibility(View.GONE);
            }

            // set the neutral button
            if (neutralText != null) {
                TextView neutralButton = contentView.findViewById(R.id.neutralButton);
                neutralButton.setText(neutralText);
                if (neutralListener != null) {
                    contentView.findViewById(R.id.bt_mid).setOnClickListener(new View.OnClickListener() {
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
                contentView.findViewById(R.id.bt_mid).setVisibility(View.GONE);
            }

            // Sets contentView as the whole dialog content after every button has been wired.
            dialog.setContentView(contentView);
            return dialog;
        }

    }
}
