/*
 * Shows a dialog where the user types an invite code, sees the referrer it belongs to, and binds
 * that referrer to the signed-in user. DialogInvite only passes through to Dialog. Its Builder
 * holds the button settings and, once create() has run, the dialog's views. Input of 6 to 10
 * characters starts a lookup, and an answer that still matches the input goes through showInfo and
 * sets mSuperior. The positive button runs bindSuperior, which sends a signed request, updates
 * BaseApplication.abram_user on success and only then calls the positive listener.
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
import com.drasato.sq.callback.CallBack;
import com.drasato.sq.fragment.AuserFragment;
import com.drasato.sq.sys.CircleImageView;
import com.drasato.sq.sys.GlideCircleTransform;

import java.util.HashMap;
import java.util.Map;

import rx.Subscriber;

public class DialogInvite extends Dialog {


    public DialogInvite(@NonNull Context context) {
        super(context);
    }

    public DialogInvite(@NonNull Context context, int theme) {
        super(context, theme);
    }

    /**
     * The Builder keeps more than configuration. create() stores the dialog's views in its fields,
     * and the lookup and bind methods read and write them later, so a Builder works with the
     * dialog it last created. Calling create() again points those fields at the new layout.
     */
    public static class Builder {

        //界面资源
        private Context context;


        /**
         * Button labels. A null label makes create() hide that button's container (bt_right,
         * bt_left or bt_mid) and skip its colour and bold settings.
         */
        private String positiveButtonText;
        private String neutralButtonText;
        private String negativeButtonText;
        /**
         * Colour strings are parsed only in create() by Color.parseColor, which throws
         * IllegalArgumentException on a string it can't parse. Null keeps the colour from the
         * layout.
         */
        private String negativeText_colorString;
        private String neutralText_colorString;
        private String positiveText_colorString;
        /**
         * With the default false, create() still sets a normal default typeface, which replaces
         * any typeface the layout gave the label.
         */
        private boolean positiveTextIsBold = false;
        private boolean neutralTextIsBold = false;
        private boolean negativeTextIsBold = false;


        //按钮的点击事件
        private OnClickListener positiveButtonClickListener;
        /**
         * Each listener receives the DialogInvite and a DialogInterface.BUTTON_* constant. Nothing
         * in this class dismisses the dialog, so a listener must do that if it is needed.
         */
        private OnClickListener neutralButtonClickListener;
        private OnClickListener negativeButtonClickListener;
        /**
         * layout and the view fields below stay null until create() runs. setPositiveButtonText
         * checks layout, but bindSuperior reads the input field directly, so it must only be
         * called after create().
         */
        private View layout;
        private EditText login_input_inviteOrphone;
        //输入框图标
        private LinearLayout invite_del_words;
        //邀请码提示消息
        private TextView login_invite_msg;
        //用户头像
        private LinearLayout login_invite_logo;
        //绑定邀请关系
        private boolean isBinding = false;
        //获取fragment
        private BaseFragment mBaseFragment;
        //用户头像边框粗细
        private int circleEdgeWith = 6;

        //推荐人
        private User mSuperior;

        /**
         * context inflates the layout, resolves string resources and shows toasts. The fragment
         * gates every network callback and closes the keyboard. After a bind it is cast to
         * AuserFragment when its class is exactly that.
         */
        public Builder(Context context, BaseFragment fragment) {
            this.context = context;
            this.mBaseFragment = fragment;
        }

        /**
         * 设置积极按钮的要显示的文本是否是粗体
         *
         * @param textIsBold true是粗体
         * @return
         */
        public Builder setPositiveTextIsBold(boolean textIsBold) {
            this.positiveTextIsBold = textIsBold;
            return this;
        }

        /**
         * 设置中立按钮的要显示的文本是否是粗体
         *
         * @param textIsBold true是粗体
         * @return
         */
        public Builder setNeutralTextIsBold(boolean textIsBold) {
            this.neutralTextIsBold = textIsBold;
            return this;
        }

        /**
         * 设置消极按钮要显示的文本是否是粗体
         *
         * @param textIsBold true是粗体
         * @return
         */
        public Builder setNegativeTextIsBold(boolean textIsBold) {
            this.negativeTextIsBold = textIsBold;
            return this;
        }

        /**
         * 设置积极按钮的文本与点击事件
         *
         * @param positiveButtonText
         * @param listener
         * @return
         */
        public Builder setPositiveButton(int positiveButtonText,
                                         OnClickListener listener) {
            // context.getText returns a CharSequence. The cast to String succeeds only for an
            // unstyled string resource, and the two other int overloads below make the same cast.
            this.positiveButtonText = (String) context.getText(positiveButtonText);
            this.positiveButtonClickListener = listener;
            return this;
        }

        /**
         * 设置积极按钮的文本与点击事件
         *
         * @param positiveButtonText
         * @param listener
         * @return
         */
        public Builder setPositiveButton(String positiveButtonText,
                                         OnClickListener listener) {
            this.positiveButtonText = positiveButtonText;
            this.positiveButtonClickListener = listener;
            return this;
        }

        /**
         * 设置积极按钮文本的颜色
         *
         * @param colorString 文件颜色的字符串xml中格式为"#FF493EEE"
         * @return
         */
        public Builder setPositiveButtonTextColor(String colorString) {
            // The string is only stored here, so a malformed value fails later in create().
            positiveText_colorString = colorString;
            return this;
        }

        /**
         * 设置中立按钮的文本和点击内容
         *
         * @param neutralButtonText
         * @param listener
         * @return
         */
        public Builder setNeutralButton(int neutralButtonText,
                                        OnClickListener listener) {
            this.neutralButtonText = (String) context.getText(neutralButtonText);
            this.neutralButtonClickListener = listener;
            return this;
        }

        /**
         * 设置中立按钮的文本和点击内容
         *
         * @param neutralButtonText
         * @param listener
         * @return
         */
        public Builder setNeutralButton(String neutralButtonText,
                                        OnClickListener listener) {
            this.neutralButtonText = neutralButtonText;
            this.neutralButtonClickListener = listener;
            return this;
        }

        /**
         * 设置消极按钮的文本与点击事件
         *
         * @param negativeButtonText
         * @param listener
         * @return
         */
        public Builder setNegativeButton(int negativeButtonText,
                                         OnClickListener listener) {
            this.negativeButtonText = (String) context.getText(negativeButtonText);
            this.negativeButtonClickListener = listener;
            return this;
        }

        /**
         * 设置消极按钮的文本与点击事件
         *
         * @param negativeButtonText
         * @param listener
         * @return
         */
        public Builder setNegativeButton(String negativeButtonText,
                                         OnClickListener listener) {
            this.negativeButtonText = negativeButtonText;
            this.negativeButtonClickListener = listener;
            return this;
        }


        /**
         * 设置确定按钮文字
         */
        private void setPositiveButtonText(String text) {
            // Before create() layout is null and this does nothing. bindSuperior uses it to show a
            // busy label and to restore positiveButtonText when a response arrives.
            if (CommonTool.isNotEmpty(layout)) {
                TextView positiveButton = (TextView) layout.findViewById(R.id.positiveButton);
                positiveButton.setText(text);
            }
        }

        /**
         * 绑定邀请码跟推荐人关系
         */
        public void bindSuperior(final CallBack sucess, final CallBack error) {
            // The text is trimmed, so input made only of spaces counts as empty and goes to the
            // else branch. The code sent here is trimmed but not passed through
            // escapeExprSpecialWord, unlike the lookup.
            final String yqcode = login_input_inviteOrphone.getText().toString().trim();
            if (CommonTool.isNotEmpty(yqcode)) {
                //判断推荐人不能是本人
                if (CommonTool.isNotEmpty(mSuperior) && mSuperior.getCode().trim().equals(BaseApplication.abram_user.getCode().trim())) {
                    // Both codes are trimmed before comparing. When mSuperior is null, because no
                    // lookup has answered for the current text or the text left the 6–10 range,
                    // this check is skipped and the bind request still goes out.
                    login_invite_msg.setText("推荐人不能是本人!");
                    login_invite_msg.setVisibility(View.VISIBLE);
                } else if (!isBinding) {
                    // isBinding blocks repeated taps while a request is pending, so a second tap
                    // falls through both branches and does nothing. Only the callbacks clear it,
                    // and only when the fragment check passes.
                    isBinding = true;
                    setPositiveButtonText("绑定中..");
                    // Seconds since the epoch, so 12,345,678 ms becomes "12345". The same timeStr
                    // goes into the signed map and into the binInvite call.
                    long time = System.currentTimeMillis() / 1000;
                    final String timeStr = time + "";
                    // CommonTool.ffxiamd7 computes sign from these four entries. The same four
                    // values are also passed to binInvite beside it, so the map and the arguments
                    // have to stay in step.
                    Map<String, Object> map = new HashMap<>();
                    map.put("time", timeStr);
                    map.put("utoken", BaseApplication.abram_user.token);
                    map.put("id", BaseApplication.abram_user.getId());
                    map.put("yqcode", yqcode);
                    String sign = CommonTool.ffxiamd7(map);
                    HttpMethods.getInstance().binInvite(new Subscriber<String>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {

                            // On failure the label is restored from positiveButtonText, a fixed
                            // error text is shown, and the optional error callback runs. create()
                            // passes null for that callback.
                            if (!mBaseFragment.fragmentIsNull()) {
                                isBinding = false;
                                setPositiveButtonText(positiveButtonText);
                                login_invite_msg.setText("数据出错了OX018");
                                if (login_invite_msg.getVisibility() != View.VISIBLE) {
                                    login_invite_msg.setVisibility(View.VISIBLE);
                                }

                                if (null != error) {
                                    error.callback();
                                }
                            }
                        }

                        @Override
                        public void onNext(String s) {

                            // result.msg is shown whatever the code is. Only code 1 updates the
                            // user and runs sucess. Any other code keeps the dialog open with the
                            // server's message, and the positive listener is not called.
                            if (!mBaseFragment.fragmentIsNull()) {
                                isBinding = false;
                                setPositiveButtonText(positiveButtonText);
                                Gson gson = new Gson();
                                ResultData result = gson.fromJson(s, ResultData.class);
                                login_invite_msg.setText(result.msg);
                                if (login_invite_msg.getVisibility() != View.VISIBLE) {
                                    login_invite_msg.setVisibility(View.VISIBLE);
                                }

                                if (result.code == 1) {
                                    BaseApplication.abram_user.setYq_id(result.result.getYq_id());
                                    // Rank only goes up. With a stored rank of 1 and a returned
                                    // rank of 2, the user becomes rank 2 and the message changes
                                    // to the upgrade text. With a returned rank of 1 or lower, the
                                    // stored rank stays and only the bind toast shows.
                                    if (BaseApplication.abram_user.getRank() < result.result.getRank()) {
                                        BaseApplication.abram_user.setRank(result.result.getRank());
                                        Toast.makeText(context, "升级成功", Toast.LENGTH_SHORT).show();
                                        login_invite_msg.setText("升级成功");
                                    } else {
                                        Toast.makeText(context, "绑定成功", Toast.LENGTH_SHORT).show();
                                    }
                                    // The user is saved before showAgentUI and sucess run.
                                    CommonTool.saveAbramUser(context);
                                    // equals on getClass() matches AuserFragment exactly, so a
                                    // subclass of it would not get showAgentUI.
                                    if (mBaseFragment.getClass().equals(AuserFragment.class)) {
                                        AuserFragment aft = (AuserFragment) mBaseFragment;
                                        aft.showAgentUI();
                                    }
                                    if (null != sucess) {
                                        sucess.callback();
                                    }


                                }

                            }
                        }
                    }, timeStr, BaseApplication.abram_user.token, yqcode, BaseApplication.abram_user.getId(), sign);
                }

            } else {
                // Reached for empty or blank input. No request is sent and isBinding is left
                // unchanged.
                login_invite_msg.setText("邀请码不能为空！");
                if (login_invite_msg.getVisibility() != View.VISIBLE) {
                    login_invite_msg.setVisibility(View.VISIBLE);
                }
            }


        }

        /**
         * 更加邀请码，获取推荐人
         *
         * @param code
         */
        private void getSuperiorWithInviteCode(final String code, final CallBack callBack) {

            // Both callbacks act only if the fragment check passes and code still equals the
            // escaped, trimmed current input, so a late answer for text that has since changed is
            // dropped. callBack runs only after showInfo on a matching answer, and create() passes
            // null.
            HttpMethods.getInstance().getSuperiorWithInviteCode(new Subscriber<String>() {
                @Override
                public void onCompleted() {

                }

                @Override
                public void onError(Throwable e) {

                    // Error for the code that is still typed in: the referrer row is hidden and a
                    // generic server error is shown.
                    if (!mBaseFragment.fragmentIsNull() && code.equals(KeywordUtil.escapeExprSpecialWord(login_input_inviteOrphone.getText().toString().trim()))) {
                        if (login_invite_logo.getVisibility() != View.GONE) {
                            login_invite_logo.setVisibility(View.GONE);
                        }
                        login_invite_msg.setText("服务器出错了~");
                        if (login_invite_msg.getVisibility() != View.VISIBLE) {
                            login_invite_msg.setVisibility(View.VISIBLE);
                        }

                    }
                }

                @Override
                public void onNext(String s) {

                        if (!mBaseFragment.fragmentIsNull() && code.equals(KeywordUtil.escapeExprSpecialWord(login_input_inviteOrphone.getText().toString().trim()))) {
                            showInfo(s);
                            if (null != callBack) {
                                callBack.callback();
                            }
                        }
                }
            }, code);
        }

        /**
         * mSuperior takes result.result before the code is checked, so a code 0 answer also
         * replaces it with whatever the response carries. Code 0 hides the referrer row and shows
         * the server message. Code 1 fills in and shows the row. Any other code changes only
         * mSuperior.
         */
        private void showInfo(String s) {

            Gson gson = new Gson();
            ResultData result = gson.fromJson(s, ResultData.class);
            mSuperior = result.result;
            if (result.code == 0) {
                if (login_invite_logo.getVisibility() != View.GONE) {
                    login_invite_logo.setVisibility(View.GONE);
                }
                login_invite_msg.setText(result.msg);
                if (login_invite_msg.getVisibility() != View.VISIBLE) {
                    login_invite_msg.setVisibility(View.VISIBLE);
                }
            } else if (result.code == 1) {

                // Here the codes are compared without trimming, while bindSuperior trims both. In
                // the self case the message is shown, but the referrer row below is still filled
                // in and shown.
                if (mSuperior.getCode().equals(BaseApplication.abram_user.getCode())) {

                    login_invite_msg.setText("推荐人不能是本人");
                    if (login_invite_msg.getVisibility() != View.VISIBLE) {
                        login_invite_msg.setVisibility(View.VISIBLE);
                    }
                } else {
                    login_invite_msg.setText("");
                    if (login_invite_msg.getVisibility() != View.GONE) {
                        login_invite_msg.setVisibility(View.GONE);
                    }
                }

                // The row shows the referrer's mobile number. The avatar uses GlideCircleTransform
                // with circleEdgeWith as its edge width, and DiskCacheStrategy.SOURCE caches the
                // downloaded original on disk.
                TextView login_inviter_info = (TextView) login_invite_logo.findViewById(R.id.login_inviter_info);
                login_inviter_info.setText("推荐人：" + mSuperior.getMobile());

                CircleImageView login_icon = (CircleImageView) login_invite_logo.findViewById(R.id.login_icon);
                // The avatar is loaded only for URLs starting with "http". Otherwise any earlier
                // load is cleared from the image view.
                if (CommonTool.isNotEmpty(mSuperior.getTb_avatar_url()) && mSuperior.getTb_avatar_url().startsWith("http")) {
                    Glide.with(context).load(mSuperior.getTb_avatar_url())
                            .transform(new GlideCircleTransform(context, circleEdgeWith, 0x8BE4E4E4)).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(login_icon);
                } else {
                    Glide.clear(login_icon);
                }

                // For code 1 the row is always made visible, and the fragment closes the keyboard
                // for the input field.
                login_invite_logo.setVisibility(View.VISIBLE);
                //隐藏键盘
                mBaseFragment.closeKeyboard(login_input_inviteOrphone);
            }
        }

        /**
         * The setters must be called before this, because their values are read only here. The
         * views are looked up first, then the clear button and text watcher are wired, then each
         * button is set up or hidden, and the layout becomes the content last.
         */
        @SuppressWarnings("deprecation")
        public DialogInvite create() {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // The layout is inflated with a null parent, so explicit params are passed: full width
            // and wrapped height.
            final DialogInvite dialog = new DialogInvite(context, R.style.Dialog2);
            layout = inflater.inflate(R.layout.dialog_invite, null);
            dialog.addContentView(layout, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            login_input_inviteOrphone = (EditText) layout.findViewById(R.id.login_input_inviteOrphone);
            invite_del_words = (LinearLayout) layout.findViewById(R.id.invite_del_words);
            login_invite_msg = (TextView) layout.findViewById(R.id.login_invite_msg);
            login_invite_logo = (LinearLayout) layout.findViewById(R.id.login_invite_logo);
            // Clearing the text fires the watcher below, which hides the clear button and the
            // message and clears mSuperior. The watcher leaves the referrer row alone, so this
            // method hides it.
            invite_del_words.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    login_input_inviteOrphone.setText("");
                    login_invite_msg.setText("");
                    if (login_invite_msg.getVisibility() != View.GONE) {
                        login_invite_msg.setVisibility(View.GONE);
                    }
                    if (login_invite_logo.getVisibility() != View.GONE) {
                        login_invite_logo.setVisibility(View.GONE);
                    }
                }
            });


            login_input_inviteOrphone.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // The clear button is visible only while the input has at least one character.
                    if (s.length() > 0) {
                        invite_del_words.setVisibility(View.VISIBLE);
                    } else {
                        invite_del_words.setVisibility(View.GONE);
                    }

                    // Only lengths 6 to 10 trigger a lookup, so every keystroke inside that range
                    // sends its own request and responses may arrive in any order; only a response
                    // for the code still in the input decides mSuperior and what the dialog shows.
                    // Shorter or longer input clears and hides the message and clears mSuperior,
                    // but leaves the avatar row as it was.
                    if (s.length() >= 6 && s.length() < 11) {

                        // The range check uses the untrimmed length. So "  12345" (7 characters)
                        // passes, but the request carries the trimmed "12345" after
                        // escapeExprSpecialWord.
                        String inviteCode = KeywordUtil.escapeExprSpecialWord(s.toString().trim());
                        getSuperiorWithInviteCode(inviteCode, null);
                    } else {
                        mSuperior = null;
                        login_invite_msg.setText("");
                        if (login_invite_msg.getVisibility() != View.GONE) {
                            login_invite_msg.setVisibility(View.GONE);
                        }
                    }
                }
            });

            // The label is set on positiveButton, but the click goes to its container bt_right.
            // With no listener set, tapping does nothing. A click runs bindSuperior, and the
            // listener is called with BUTTON_POSITIVE only from its success callback.
            if (null != positiveButtonText) {
                TextView positiveButton = (TextView) layout.findViewById(R.id.positiveButton);
                positiveButton.setText(positiveButtonText);
                if (null != positiveButtonClickListener) {
                    layout.findViewById(R.id.bt_right).setOnClickListener(
                            new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    bindSuperior(new CallBack() {
                                        @Override
                                        public void callback() {

                                            positiveButtonClickListener.onClick(dialog,
                                                    DialogInterface.BUTTON_POSITIVE);
                                        }
                                    }, null);
                                }
                            });
                }
                if (null != positiveText_colorString) {
                    // 16进制颜色
                    positiveButton.setTextColor(Color.parseColor(positiveText_colorString));
                }

                if (positiveTextIsBold) {
                    positiveButton.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD)); // 粗体
                } else {
                    positiveButton.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL)); // 非粗体
                }


            } else {
                layout.findViewById(R.id.bt_right).setVisibility(View.GONE);
            }
            if (null != positiveText_colorString) {
            }
            // The negative listener is called straight away with BUTTON_NEGATIVE, with no network
            // step.
            if (null != negativeButtonText) {
                TextView negativeButton = (TextView) layout.findViewById(R.id.negativeButton);
                negativeButton.setText(negativeButtonText);
                if (null != negativeButtonClickListener) {
                    layout.findViewById(R.id.bt_left).setOnClickListener(
                            new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    negativeButtonClickListener.onClick(dialog,
                                            DialogInterface.BUTTON_NEGATIVE);
                                }
                            });
                }
                if (null != negativeText_colorString) {
                    // 16进制颜色
                    negativeButton.setTextColor(Color.parseColor(negativeText_colorString));
                }

                if (negativeTextIsBold) {
                    negativeButton.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD)); // 粗体
                } else {
                    negativeButton.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL)); // 非粗体
                }
            } else {
                layout.findViewById(R.id.bt_left).setVisibility(View.GONE);
            }
            // Same pattern on bt_mid, with BUTTON_NEUTRAL.
            if (null != neutralButtonText) {
                TextView neutralButton = (TextView) layout.findViewById(R.id.neutralButton);
                neutralButton.setText(neutralButtonText);
                if (null != neutralButtonClickListener) {
                    layout.findViewById(R.id.bt_mid).setOnClickListener(
                            new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    neutralButtonClickListener.onClick(dialog,
                                            DialogInterface.BUTTON_NEUTRAL);
                                }
                            });
                }
                if (null != neutralText_colorString) {
                    // 16进制颜色
                    neutralButton.setTextColor(Color.parseColor(neutralText_colorString));
                }

                if (neutralTextIsBold) {
                    neutralButton.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD)); // 粗体
                } else {
                    neutralButton.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL)); // 非粗体
                }
            } else {
                layout.findViewById(R.id.bt_mid).setVisibility(View.GONE);
            }

            // The dialog is returned without being shown, so the caller must call show().
            dialog.setContentView(layout);
            return dialog;
        }
    }
}
