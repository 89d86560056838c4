/*
 * Changes the real name and Alipay account bound to the current user, gated by an SMS code sent to
 * the stored mobile number. onCreate loads currentUser, prefills the fields and wires listeners.
 * The send button and the keyboard's send action go through sendVerifyCode, and the submit paths
 * go through submitChange. The send reply is kept in resultData, and its token, together
 * with mobileNo and verifyCode, feeds the submit request, so a code must be sent first. Two Timers
 * post ticks to handler: what 1 counts down the resend wait and what 2 counts down the close after
 * success.
 */
package com.drasato.sq.activity;

import rx.Subscriber;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Bind;

import com.google.gson.Gson;
import com.drasato.sq.R;
import com.drasato.sq.constant.IntentKeys;
import com.drasato.sq.callback.SimpleCallback;
import com.drasato.sq.base.BaseActivity;
import com.drasato.sq.base.BaseApplication;
import com.drasato.sq.bean.CommonBean;
import com.drasato.sq.bean.ResultData;
import com.drasato.sq.bean.User;
import com.drasato.sq.layout.PhoneCode;
import com.drasato.sq.utils.ApiClient;
import com.drasato.sq.utils.CommonUtils;
import com.drasato.sq.utils.CustomDialog;
import com.youth.banner.WeakHandler;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 修改绑定的支付宝账号。
 */
public class UpdateAlipaynoActivity extends BaseActivity {

    /**
     * Parcelable read from the launching Intent and handed back unchanged by setResultWithBean. It may
     * be absent.
     */
    private CommonBean commonBean;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_update_alipayno;
    }

    @Bind(R.id.search_back)
    LinearLayout search_back;

    @Bind(R.id.bind_content)
    ScrollView bind_content;

    @Bind(R.id.bindalipay_name_text)
    EditText bindalipay_name_text;

    @Bind(R.id.bindalipay_name_msg)
    TextView bindalipay_name_msg;

    @Bind(R.id.bindalipay_zhifubao_text)
    EditText bindalipay_zhifubao_text;

    @Bind(R.id.bindalipay_zhifubao_msg)
    TextView bindalipay_zhifubao_msg;

    @Bind(R.id.bindalipay_name_del)
    LinearLayout bindalipay_name_del;

    @Bind(R.id.bindalipay_zhifubao_del)
    LinearLayout bindalipay_zhifubao_del;

    @Bind(R.id.bt_login_send_code)
    TextView bt_login_send_code;

    @Bind(R.id.login_input_phonecode)
    EditText login_input_phonecode;

    @Bind(R.id.login_regist_msg)
    TextView login_regist_msg;

    @Bind(R.id.login_regist_vrifct_msg)
    TextView login_regist_vrifct_msg;

    @Bind(R.id.login_regist_phonecode)
    PhoneCode login_regist_phonecode;

    @Bind(R.id.bt_login_regist_up)
    TextView bt_login_regist_up;

    /**
     * Number the last code was sent to, set on send replies 1 and 2 and passed as mb on submit.
     */
    private String mobileNo;
    /**
     * Code typed into the PhoneCode widget. It is null after the widget is cleared.
     */
    private String verifyCode;
    /**
     * Verb used to build the submit button labels, e.g. "正在修改中.." while submitting and "修改成功" at
     * close.
     */
    private String modifyText = "修改";

    /**
     * Resend countdown timer. It is created on each successful send and cancelled when the
     * countdown ends or the change succeeds.
     */
    private Timer sendTimer;
    private TimerTask sendTimerTask;
    /**
     * Close countdown timer. It runs after a successful change and is cancelled in the delayed
     * runnable just before finishing.
     */
    private Timer successTimer;
    private TimerTask successTimerTask;

    /**
     * Last parsed reply from the send-code request, whatever its code. Submit refuses to run while
     * it is null and takes its token.
     */
    private ResultData resultData;

    /**
     * Receives timer ticks, because the Timer tasks run on the Timer's own thread and post
     * messages here instead of touching views. Messages are ignored once the activity is gone, and
     * what 3 does nothing.
     */
    private WeakHandler handler = new WeakHandler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (isActivityGone()) {
                return false;
            }
            if (msg.what == 1) {
                // Resend tick. Starting from 60 with a one-second period, the label reads 剩余(59s)
                // after the first tick, and the button resets after the sixtieth, about a minute
                // after sending.
                UpdateAlipaynoActivity.this.sendCountdown--;
                if (UpdateAlipaynoActivity.this.sendCountdown <= 0) {
                    // Re-enables sending and stops the timer so no further ticks arrive.
                    UpdateAlipaynoActivity.this.canSendCode = true;
                    UpdateAlipaynoActivity.this.bt_login_send_code.setBackgroundResource(R.drawable.bg_bind_send);
                    UpdateAlipaynoActivity.this.bt_login_send_code.setText("发送");
                    UpdateAlipaynoActivity.this.login_regist_msg.setText("");
                    if (sendTimerTask != null) {
                        sendTimerTask.cancel();
                    }
                    if (sendTimer != null) {
                        sendTimer.cancel();
                    }
                } else {
                    String text = "剩余(" + UpdateAlipaynoActivity.this.sendCountdown + "s)";
                    UpdateAlipaynoActivity.this.bt_login_send_code.setText(text);
                }
            } else if (msg.what == 2) {
                // Close tick. Starting from 3, the label shows 2s and then 1s, and the third tick
                // reaches 0 and shows the success text.
                UpdateAlipaynoActivity.this.closeCountdown--;
                if (UpdateAlipaynoActivity.this.closeCountdown <= 0) {
                    UpdateAlipaynoActivity.this.bt_login_regist_up.setText(modifyText +"成功");
                    // Waits another 500 ms, then cancels the close timer, sets the result and
                    // finishes.
                    UpdateAlipaynoActivity.this.handler.postDelayed(new Runnable() {
                        public void run() {
                            if (isActivityGone()) {
                                return;
                            }
                            if (successTimerTask != null) {
                                successTimerTask.cancel();
                            }
                            if (successTimer != null) {
                                successTimer.cancel();
                            }
                            setResultWithBean();
                            UpdateAlipaynoActivity.this.finish();
                        }
                    }, 500);
                } else {
                    String text = "将在("+UpdateAlipaynoActivity.this.closeCountdown+"s)后关闭";
                    UpdateAlipaynoActivity.this.bt_login_regist_up.setText(text);
                }
            } else if (msg.what == 3) {

            }
            return false;
        }
    });

    /**
     * False while a send request is pending or the resend countdown runs. sendVerifyCode returns
     * early while it is false.
     */
    private boolean canSendCode = true;
    /**
     * Seconds left before a resend is allowed. It is reset to 60 on each successful send.
     */
    private int sendCountdown = 60;
    /**
     * Seconds shown before the page closes after success. It is never reset, because the page
     * finishes.
     */
    private int closeCountdown = 3;
    /**
     * Blocks a second submit while the bind request is in flight. It is cleared on a network error
     * and after any parsed reply.
     */
    private boolean submitting = false;

    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        commonBean = getIntent().getParcelableExtra(IntentKeys.KEY_COMMON_BEAN);
        // Builds a new user of the app's channel when the in-memory user is empty, so the reads below
        // see a currentUser.
        if(CommonUtils.isEmpty(BaseApplication.currentUser)) {
            String userJson = CommonUtils.getChannel(UpdateAlipaynoActivity.this);
            BaseApplication.currentUser = new User(userJson);
        }
        //和初始化返利有关联，有一个初始化判断逻辑
        String token = CommonUtils.isEmpty(BaseApplication.currentUser.token) ? "" : BaseApplication.currentUser.token;
        // The exit dialog appears only when both token and mobile are missing; with either one
        // present, the fields are prefilled. sendVerifyCode later requires both.
        if("".equals(token) && CommonUtils.isEmpty(BaseApplication.currentUser.getMobile())) {
            showRebateDisabledDialog();
        } else {
            String mobile = BaseApplication.currentUser.getMobile();
            if (CommonUtils.isNotEmpty(mobile)) {
                //111****3333
                String startStr = mobile.substring(0,3);
                // Keeps the first three and the digits from index 7 onward, so 13812345678 becomes
                // 138****5678. The field shows the masked text, while requests use the stored
                // number.
                String endStr = mobile.substring(7, mobile.length());
                mobile = startStr + "****" + endStr;
                login_input_phonecode.setText(mobile);
            }
            // Prefills the saved name and account. Submit compares against these same saved values
            // to reject an unchanged form.
            bindalipay_name_text.setText(BaseApplication.currentUser.getRealname());
            if(CommonUtils.isNotEmpty(BaseApplication.currentUser.getRealname())) {
                // Puts the cursor after the prefilled name.
                bindalipay_name_text.setSelection(BaseApplication.currentUser.getRealname().length());
            }
            bindalipay_zhifubao_text.setText(BaseApplication.currentUser.getAlipayno());
        }
        // The keyboard's send action on the Alipay field sends the code, same as the send button.
        // Other actions return false and keep their default handling.
        bindalipay_zhifubao_text.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean ret = false;
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    sendVerifyCode();
                    ret = true;
                }
                return ret;
            }
        });
        // Sets the result before finishing so the caller receives commonBean.
        search_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResultWithBean();
                finish();
            }
        });
        bt_login_send_code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendVerifyCode();
            }
        });
        bt_login_regist_up.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitChange();
            }
        });
        // The code widget's done callback submits just like the button, and both share the
        // submitting guard.
        login_regist_phonecode.setCallBack(new SimpleCallback() {
            @Override
            public void onDone() {
                submitChange();
            }
        });
        // When the code widget gains focus, scrolls the content down 150 px after 500 ms, skipping
        // the scroll if the activity is gone by then.
        login_regist_phonecode.setIsFocusedCallback(new SimpleCallback() {
            @Override
            public void onDone() {
                handler.postDelayed(new Runnable() {
                    public void run() {
                        if (isActivityGone()) {
                            return;
                        }
                        bind_content.smoothScrollBy(0, 150);
                    }
                }, 500);
            }
        });
        // onInput stores the full code, activates the submit button's background and clears
        // messages. onClear nulls verifyCode and greys the button.
        login_regist_phonecode.setOnInputListener(new PhoneCode.OnInputListener() {
            @Override
            public void onInput(String phoneCode) {
                verifyCode = phoneCode;
                bt_login_regist_up.setBackgroundResource(R.drawable.bg_bind_send);
                login_regist_msg.setText("");
                login_regist_vrifct_msg.setText("");
                hideKeyboard();
            }

            @Override
            public void onClear() {
                verifyCode = null;
                bt_login_regist_up.setBackgroundResource(R.drawable.bg_bind_send_gray);
            }
        });
        // Clears the field's error on any edit and shows the clear icon only while the field has
        // text.
        bindalipay_name_text.addTextChangedListener(new TextWatcher(){
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }
            public void onTextChanged(CharSequence s, int start,
                                              int before, int count) {
            }
            public void afterTextChanged(Editable arg0) {
                bindalipay_name_msg.setText("");
                if(arg0.length() >0){
                    bindalipay_name_del.setVisibility(View.VISIBLE);
                }
                else{
                    bindalipay_name_del.setVisibility(View.GONE);
                }
            }
        });
        bindalipay_zhifubao_text.addTextChangedListener(new TextWatcher(){
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
            }
            public void afterTextChanged(Editable arg0) {
                bindalipay_zhifubao_msg.setText("");
                if(arg0.length() >0){
                    bindalipay_zhifubao_del.setVisibility(View.VISIBLE);
                }
                else{
                    bindalipay_zhifubao_del.setVisibility(View.GONE);
                }
            }
        });
        // The clear icon empties the field, clears its error and reopens the keyboard on it
        // through focusInput.
        bindalipay_name_del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bindalipay_name_text.setText("");
                bindalipay_name_msg.setText("");
                bindalipay_name_text.setFocusable(true);
                bindalipay_name_text.setFocusableInTouchMode(true);
                bindalipay_name_text.requestFocus();
                focusInput(bindalipay_name_text);
            }
        });
        bindalipay_zhifubao_del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bindalipay_zhifubao_text.setText("");
                bindalipay_zhifubao_msg.setText("");
                bindalipay_zhifubao_text.setFocusable(true);
                bindalipay_zhifubao_text.setFocusableInTouchMode(true);
                bindalipay_zhifubao_text.requestFocus();
                focusInput(bindalipay_zhifubao_text);
            }
        });
    }

    /**
     * 向当前用户的手机号发送验证码。
     */
    private void sendVerifyCode() {
        hideKeyboard();
        //如果没有授权，弹框
        String token = CommonUtils.isEmpty(BaseApplication.currentUser.token) ? "" : BaseApplication.currentUser.token;
        // Both a token and a mobile must be present. Otherwise the exit dialog is shown and
        // nothing is sent.
        if(CommonUtils.isNotEmpty(token) && CommonUtils.isNotEmpty(BaseApplication.currentUser)  && CommonUtils.isNotEmpty(BaseApplication.currentUser.getMobile())) {
            //已经开启了返利
        } else {
            this.showRebateDisabledDialog();
            return;
        }
        final String mobile = BaseApplication.currentUser.getMobile().trim();
        // Accepts 11 digits starting with 1. An invalid number shows its message only while
        // sending is allowed, so no message appears during a countdown.
        if (!mobile.matches("^1[0123456789]\\d{9}$")) {
            if (!canSendCode) {
                return;
            }
            login_regist_msg.setText("请输入正确的手机号码");
            return;
        }
        // Skips while a send is pending or counting down, which prevents duplicate requests.
        if (!canSendCode) {
            return;
        }
        login_regist_msg.setText("");
        login_regist_vrifct_msg.setText("");
        // Cleared before the request so repeated taps are ignored. Error, code 0 and code 2 set it
        // back to true, while code 1 leaves it false until the countdown ends.
        canSendCode = false;
        bt_login_send_code.setText("正在发送");
        ApiClient.saveCookie = true;
        // The mobile has already passed the digit-only check, so it is placed in the query as is.
        String url = ApiClient.BASE_URL + "cregister/sendmobile?mb=" + mobile + "&tuid=" + BaseApplication.currentUser.getTb_userid();
        ApiClient.getInstance().request4(new Subscriber() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                if (isActivityGone()) {
                    return;
                }
                UpdateAlipaynoActivity.this.canSendCode = true;
                UpdateAlipaynoActivity.this.bt_login_send_code.setText("发送");
                UpdateAlipaynoActivity.this.login_regist_msg.setText("发送验证码网络错误");
            }

            @Override
            public void onNext(Object result) {
                handleResponse((String) result);
            }

            public void handleResponse(String json) {
                if (isActivityGone()) {
                    return;
                }
                Gson gson = new Gson();
                // Stored in the field rather than a local because submit reads its token. A
                // refused send keeps the earlier reply.
                ResultData previousData = resultData;
                resultData = gson.fromJson(json, ResultData.class);
                // Code 0 means the send failed. The button is restored and the server message is
                // shown.
                if (resultData.code == 0) {
                    UpdateAlipaynoActivity.this.canSendCode = true;
                    UpdateAlipaynoActivity.this.bt_login_send_code.setBackgroundResource(R.drawable.bg_bind_send);
                    UpdateAlipaynoActivity.this.bt_login_send_code.setText("发送");
                    UpdateAlipaynoActivity.this.login_regist_msg.setText(resultData.msg);
                    resultData = previousData;
                } else if (resultData.code == 1) {
                    UpdateAlipaynoActivity.this.mobileNo = mobile;
                    UpdateAlipaynoActivity.this.login_regist_phonecode.clearInput();
                    UpdateAlipaynoActivity.this.bt_login_send_code.setBackgroundResource(R.drawable.bg_bind_send_gray);
                    UpdateAlipaynoActivity.this.bt_login_send_code.setText("剩余(60s)");
                    UpdateAlipaynoActivity.this.login_regist_msg.setText(resultData.msg);
                    UpdateAlipaynoActivity.this.sendCountdown = 60;
                    UpdateAlipaynoActivity.this.sendTimer = new Timer();
                    UpdateAlipaynoActivity.this.sendTimerTask = new TimerTask() {
                        @Override
                        public void run() {
                            if (isActivityGone()) {
                                cancel();
                                UpdateAlipaynoActivity.this.sendTimer.cancel();
                                return;
                            }
                            Message message = Message.obtain();
                            message.what = 1;
                            //发送消息
                            handler.sendMessage(message);
                        }
                    };
                    UpdateAlipaynoActivity.this.sendTimer.schedule(UpdateAlipaynoActivity.this.sendTimerTask, 1000, 1000);
                    EditText editText = (EditText) login_regist_phonecode.findViewById(R.id.et_code);
                } else if (resultData.code == 2) {
                    UpdateAlipaynoActivity.this.bt_login_send_code.setText("发送");
                    UpdateAlipaynoActivity.this.login_regist_msg.setText(resultData.msg);
                    UpdateAlipaynoActivity.this.canSendCode = true;
                    UpdateAlipaynoActivity.this.mobileNo = mobile;
                    UpdateAlipaynoActivity.this.login_regist_phonecode.clearInput();
                    EditText editText = (EditText) login_regist_phonecode.findViewById(R.id.et_code);
                    focusInput(editText);
                }
            }
        }, url);
    }

    /**
     * 提示未开启返利，退出页面。
     */
    private void showRebateDisabledDialog() {
        // The dialog is built once and reused on later calls.
        if (this.rebateDialog == null) {
            CustomDialog.CustomDialogBuilder builder = new CustomDialog.CustomDialogBuilder(this);
            builder.setTitle("未开启返利");
            builder.setMessage("未开启返利，请开启返利后操作。");
            builder.setPositiveButton("退出", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    //finish掉
                    UpdateAlipaynoActivity.this.finish();
                }
            });
            builder.setPositiveTextColor("#f74206");
            builder.setPositiveBold(true);
            this.rebateDialog = builder.create();
        }
        // Not cancelable, so back and outside taps do nothing. Only 退出 closes it, and that also
        // finishes the page.
        this.rebateDialog.setCancelable(false);
        this.rebateDialog.show();
    }

    public CustomDialog rebateDialog;

    /**
     * 校验输入并提交修改。
     */
    private void submitChange() {
        // Ignores taps while a submit is in flight.
        if (submitting) {
            return;
        }
        String pRealName = bindalipay_name_text.getText().toString().trim();
        String pAlipayNo = bindalipay_zhifubao_text.getText().toString().trim();
        // Clears all four message views before validating, so only the current error is shown.
        bindalipay_name_msg.setText("");
        bindalipay_zhifubao_msg.setText("");
        login_regist_msg.setText("");
        login_regist_vrifct_msg.setText("");
        // Checks run in this order and stop at the first failure: name, account, unchanged values,
        // then whether a send reply exists.
        if(CommonUtils.isEmpty(pRealName)) {
            bindalipay_name_msg.setText("请输入支付宝绑定的真实姓名");
            return;
        }
        if(CommonUtils.isEmpty(pAlipayNo)) {
            bindalipay_zhifubao_msg.setText("请输入支付宝帐号");
            return;
        }
        // Rejects the form only when both trimmed values equal the saved ones. Changing either one
        // is enough.
        if(pRealName.equals(BaseApplication.currentUser.getRealname())
                && pAlipayNo.equals(BaseApplication.currentUser.getAlipayno())) {
            login_regist_vrifct_msg.setText("请修改信息后提交");
            return;
        }
        if (CommonUtils.isEmpty(resultData)) {
            login_regist_vrifct_msg.setText("请先发送验证码");
            return;
        }
        if (CommonUtils.isEmpty(verifyCode)) {
            login_regist_vrifct_msg.setText("请输入验证码");
            return;
        }
        // Set before the request. It is cleared in onError and at the end of handleResponse.
        submitting = true;
        bt_login_regist_up.setText("正在" + modifyText + "中..");
        ApiClient.sendCookie = true;
        // Name and account are URI-encoded as free text. The token comes from the stored send
        // reply, and mobileNo from the last send with code 1 or 2.
        String url = ApiClient.BASE_URL + "cregister/bindalipayno?mb="+mobileNo+"&verify="+verifyCode+"&token="+resultData.token+"&id="+ BaseApplication.currentUser.getId()+"&realname=" + Uri.encode(pRealName) +"&alipayno=" + Uri.encode(pAlipayNo);
        ApiClient.getInstance().request4(new Subscriber() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                if (isActivityGone()) {
                    return;
                }
                UpdateAlipaynoActivity.this.login_regist_vrifct_msg.setText("网络出错请重新"+modifyText);
                UpdateAlipaynoActivity.this.bt_login_regist_up.setText(modifyText);
                submitting = false;
            }

            @Override
            public void onNext(Object result) {
                handleResponse((String) result);
            }

            public void handleResponse(String json) {
                if (isActivityGone()) {
                    return;
                }
                Gson gson = new Gson();
                // This local shadows the field, so the submit reply does not replace the send
                // reply whose token is reused.
                ResultData resultData =  gson.fromJson(json, ResultData.class);
                // Codes 0, 2, 3 and 4 show the server message in the general, name, account or
                // code-area view respectively and restore the button label.
                if (resultData.code == 0) {
                    UpdateAlipaynoActivity.this.login_regist_vrifct_msg.setText(resultData.msg);
                    UpdateAlipaynoActivity.this.bt_login_regist_up.setText(modifyText);
                } else if (resultData.code == 2) {
                    UpdateAlipaynoActivity.this.bindalipay_name_msg.setText(resultData.msg);
                    UpdateAlipaynoActivity.this.bt_login_regist_up.setText(modifyText);
                } else if (resultData.code == 3) {
                    UpdateAlipaynoActivity.this.bindalipay_zhifubao_msg.setText(resultData.msg);
                    UpdateAlipaynoActivity.this.bt_login_regist_up.setText(modifyText);
                } else if (resultData.code == 4) {
                    UpdateAlipaynoActivity.this.login_regist_msg.setText(resultData.msg);
                    UpdateAlipaynoActivity.this.bt_login_regist_up.setText(modifyText);
                } else if (resultData.code == 1) {
                    // Copies any non-empty name and account from the returned user into
                    // currentUser and persists it, so later reads see the new values.
                    if (CommonUtils.isNotEmpty(resultData.result)) {
                        if (CommonUtils.isNotEmpty(resultData.result.getRealname())) {
                            BaseApplication.currentUser.setRealname(resultData.result.getRealname());
                        }
                        if (CommonUtils.isNotEmpty(resultData.result.getAlipayno())) {
                            BaseApplication.currentUser.setAlipayno(resultData.result.getAlipayno());
                        }
                        CommonUtils.saveUser(UpdateAlipaynoActivity.this);
                    }
                    UpdateAlipaynoActivity.this.login_regist_vrifct_msg.setText("支付宝"+modifyText+"成功");
                    UpdateAlipaynoActivity.this.bt_login_regist_up.setText("将在(3s)后关闭");
                    // Replaces the submit listener with a no-op so taps during the close countdown
                    // start nothing.
                    UpdateAlipaynoActivity.this.bt_login_regist_up.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                        }
                    });
                    // Starts the close countdown. The resend timer is cancelled just below so its
                    // ticks stop.
                    UpdateAlipaynoActivity.this.successTimer = new Timer();
                    UpdateAlipaynoActivity.this.successTimerTask = new TimerTask() {
                        @Override
                        public void run() {
                            if (isActivityGone()) {
                                cancel();
                                UpdateAlipaynoActivity.this.successTimer.cancel();
                                return;
                            }
                            Message message = Message.obtain();
                            message.what = 2;
                            //发送消息
                            handler.sendMessage(message);
                        }
                    };
                    UpdateAlipaynoActivity.this.successTimer.schedule(UpdateAlipaynoActivity.this.successTimerTask, 1000, 1000);
                    if (sendTimerTask != null) {
                        sendTimerTask.cancel();
                    }
                    if (sendTimer != null) {
                        sendTimer.cancel();
                    }
                }
                // Reached for every parsed reply, so after a failure code the user can submit
                // again.
                submitting = false;
            }
        }, url);
    }

    /**
     * 设置返回结果。
     */
    public void setResultWithBean() {
        // Without a commonBean, only the result code is set. Otherwise commonBean is returned in
        // the result Intent under KEY_COMMON_BEAN.
        if(CommonUtils.isEmpty(commonBean)) {
            setResult(IntentKeys.RESULT_CODE);
        } else {
            Intent intent = new Intent();
            intent.putExtra(IntentKeys.KEY_COMMON_BEAN, this.commonBean);
            setResult(IntentKeys.RESULT_CODE, intent);
        }
    }

    /**
     * 获取输入框焦点。
     */
    private void focusInput(EditText editText) {
        // Makes the field focusable before requesting focus, then asks the input method to show
        // the keyboard. A missing input service is skipped.
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if(inputMethodManager != null) {
            inputMethodManager.showSoftInput(editText, 0);
        }
    }

    /**
     * 隐藏键盘。
     */
    private void hideKeyboard() {
        // peekDecorView returns null when the window has no decor yet, and then nothing is hidden.
        View view = UpdateAlipaynoActivity.this.getWindow().peekDecorView();
        if (view != null) {
            InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if(inputmanger != null) {
                inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
    }

}
