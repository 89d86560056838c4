/*
 * Drives the screen that links a phone number to the signed-in account after a login through the
 * trade SDK. On create it polls until the SDK reports itself initialised and a session exists,
 * then asks the server about the account. Depending on the reply it shows an error panel, a
 * success panel that closes itself, or the phone form. The form sends a code, runs a 60-second
 * resend countdown, then submits the phone, code and account fields with a signature; success
 * starts a short exit countdown before finishing with a result. Timer threads only post numbered
 * messages to a handler, and finish cancels every timer.
 */
package com.drasato.sq.activity;

import subscriber.ResultSubscriber;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;

import com.alibaba.baichuan.android.trade.AlibcTrade;
import com.alibaba.baichuan.android.trade.AlibcTradeSDK;
import com.alibaba.baichuan.android.trade.model.AlibcShowParams;
import com.alibaba.baichuan.android.trade.model.OpenType;
import com.alibaba.baichuan.trade.biz.applink.adapter.AlibcFailModeType;
import com.alibaba.baichuan.trade.biz.core.taoke.AlibcTaokeParams;
import com.google.gson.Gson;
import com.drasato.sq.R;
import com.drasato.sq.constant.IntentKeys;
import com.drasato.sq.base.BaseActivity;
import com.drasato.sq.base.BaseApplication;
import com.drasato.sq.base.BaseWebActivity;
import com.drasato.sq.bean.CommonBean;
import com.drasato.sq.bean.ResultData;
import com.drasato.sq.callback.SimpleCallback;
import com.drasato.sq.callback.TradeCallback;
import com.drasato.sq.layout.PhoneCode;
import com.drasato.sq.utils.ApiClient;
import com.drasato.sq.utils.CommonUtils;
import com.drasato.sq.utils.CustomDialog;
import com.drasato.sq.utils.PrefsHelper;
import com.drasato.sq.webview.BindMobileChromeClient;
import com.drasato.sq.webview.BindMobileWebViewClient;
import com.drasato.sq.webview.SemiProgressWebView;
import com.youth.banner.WeakHandler;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Helpers such as saveUser, refreshSession, isActivityGone and the shareManager field are not
 * declared here, so they come from BaseActivity or its ancestors.
 */
public class BindMobileActivity extends BaseActivity {

    /**
     * These fields are filled by the generated ViewBinder. The show methods below still re-find
     * bind_loading and bind_loding_error by id whenever they are null.
     */
    @Bind(R.id.login_input_phonecode)
    EditText login_input_phonecode;
    @Bind(R.id.register_del_words)
    LinearLayout register_del_words;
    @Bind(R.id.bt_login_send_code)
    TextView bt_login_send_code;
    @Bind(R.id.login_regist_msg)
    TextView login_regist_msg;
    @Bind(R.id.bt_login_regist_up)
    TextView bt_login_regist_up;
    @Bind(R.id.login_regist_phonecode)
    PhoneCode login_regist_phonecode;
    @Bind(R.id.login_regist_vrifct_msg)
    TextView login_regist_vrifct_msg;
    @Bind(R.id.bind_oauth_ok)
    TextView bind_oauth_ok;
    @Bind(R.id.search_back)
    LinearLayout search_back;

    @Bind(R.id.bind_loading)
    LinearLayout bind_loading;
    @Bind(R.id.bind_loding_error)
    LinearLayout bind_loding_error;

    @Bind(R.id.regist_agree)
    CheckBox regist_agree;
    @Bind(R.id.regist_agree_text)
    TextView regist_agree_text;
    @Bind(R.id.regist_agree_text_xy)
    TextView regist_agree_text_xy;

    /**
     * Parcelable taken from the launching intent in onCreate; setResultWithBean hands it back
     * unchanged to the caller.
     */
    private CommonBean commonBean;
    /**
     * Set only when a send-code reply has code 1 or 2, and reset to null by the clear button.
     * submitBind treats null as "no code sent yet".
     */
    private String mobile;
    /**
     * Reply of the last send-code request, assigned before mobile is set. Both bind methods read
     * its token, and they run only once mobile is non-null, so the field is assigned by then.
     * requestAuth uses its own local of the same name and never writes this field.
     */
    private ResultData resultData;
    /**
     * Abandon-confirmation dialog, built on the first back tap and reused after that.
     */
    private CustomDialog dialog;
    /**
     * Resend countdown timer. Its task only posts message 1; all view changes happen in the
     * handler.
     */
    private TimerTask codeTimerTask;
    private Timer codeTimer;
    /**
     * Exit countdown timer, started after a successful bind. Its task only posts message 2.
     */
    private TimerTask exitTimerTask;
    private Timer exitTimer;
    /**
     * False from the moment a code request starts until it fails or the countdown runs out. While
     * false, neither a new send nor the clear button works.
     */
    private boolean canSendCode = true;
    /**
     * Last complete entry from the PhoneCode widget, or null after it is cleared.
     */
    private String verifyCode;
    /**
     * Seconds left before another code may be sent; reset to 60 on each successful send.
     */
    private int codeCountdown = 60;
    /**
     * Ticks left before the activity closes after a successful bind. It is not reset anywhere.
     */
    private int exitCountdown = 3;
    /**
     * Mirror of the agreement checkbox, kept in step by its change listener.
     */
    private boolean agreed = false;

    /**
     * Receives the messages that the timer threads post, so the countdown view updates run on the
     * handler's thread rather than on a timer thread. what 1 advances the resend countdown and
     * what 2 the exit countdown.
     */
    private WeakHandler handler = new WeakHandler(new Handler.Callback() {
        @Override
        public boolean handleMessage(android.os.Message msg) {
            // Ticks can still arrive after the activity is gone, so they are dropped here.
            if (isActivityGone()) {
                return false;
            }
            if (msg.what == 1) {
                // Worked example: codeCountdown starts at 60, the first tick one second after
                // sending gives 59, and the 60th tick gives 0, which re-enables the input and the
                // send button.
                codeCountdown -= 1;
                if (codeCountdown <= 0) {
                    canSendCode = true;
                    login_input_phonecode.setEnabled(true);
                    login_input_phonecode.setTextColor(ContextCompat.getColor(BindMobileActivity.this, R.color.colorNormal));
                    bt_login_send_code.setBackgroundResource(R.drawable.bg_bind_send);
                    bt_login_send_code.setText("");
                    login_regist_msg.setText("");
                    // Both the task and the timer are cancelled, so no more ticks arrive after the
                    // count is spent.
                    if (codeTimerTask != null) {
                        codeTimerTask.cancel();
                    }
                    if (codeTimer != null) {
                        codeTimer.cancel();
                    }
                } else {
                    String content = codeCountdown + "";
                    bt_login_send_code.setText(content);
                }
            } else if (msg.what == 2) {
                // Worked example: exitCountdown starts at 3, and ticks at one and two seconds show
                // 2 and 1. The third tick reaches 0, and the runnable closes the screen 500 ms
                // later, about 3.5 seconds after success.
                exitCountdown -= 1;
                if (exitCountdown <= 0) {
                    bt_login_regist_up.setText("");
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (isActivityGone()) {
                                return;
                            }
                            // The timer is stopped before the result is set and the activity
                            // finished.
                            if (exitTimerTask != null) {
                                exitTimerTask.cancel();
                            }
                            if (exitTimer != null) {
                                exitTimer.cancel();
                            }
                            setResultWithBean();
                            finish();
                        }
                    }, 500);
                } else {
                    String content = exitCountdown + "";
                    bt_login_regist_up.setText(content);
                }
            } else if (msg.what == 3) {
            }
            return false;
        }
    });

    /**
     * Layout resource that BaseActivity inflates for this screen.
     */
    @Override
    protected int getLayoutId() {
        return R.layout.activity_bind_mobile;
    }

    /**
     * bindClickListeners dereferences the bound view fields, so it must run after super.onCreate
     * has set up the layout. The intent bean is read before anything that might finish the
     * activity.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        commonBean = getIntent().getParcelableExtra(IntentKeys.KEY_COMMON_BEAN);
        bindClickListeners();
        scheduleInitCheck();
    }

    /**
     * Posted to the handler when the phone form is shown. It focuses the phone field and raises
     * the keyboard, then calls refreshSession.
     */
    private Runnable focusInputTask = new Runnable() {
        @Override
        public void run() {
            if (isActivityGone()) {
                return;
            }
            login_input_phonecode.setFocusable(true);
            login_input_phonecode.setFocusableInTouchMode(true);
            login_input_phonecode.requestFocus();
            focusAndShowKeyboard(login_input_phonecode);
            refreshSession();
        }
    };

    /**
     * Timer and task that poll for SDK readiness; finish cancels both.
     */
    private Timer initTimer;
    private TimerTask initCheckTask;

    /**
     * The first check runs after 500 ms and then every 2000 ms. Worked example: if the SDK and
     * session become ready at 3 s, the checks at 0.5 s and 2.5 s fail and the one at 4.5 s calls
     * requestAuth. The task runs on the timer's own thread.
     */
    private void scheduleInitCheck() {
        if (isActivityGone()) {
            return;
        }
        if (initTimer == null) {
            initTimer = new Timer();
        }
        if (initCheckTask == null) {
            initCheckTask = new TimerTask() {
                @Override
                public void run() {
                    if (isActivityGone()) {
                        return;
                    }
                    // Only an init state of 2 together with a non-empty session counts as ready;
                    // anything else waits for the next period.
                    if (AlibcTradeSDK.initState.state == 2 && CommonUtils.isNotEmpty(BaseApplication.aliSession)) {
                        // Cancelling the timer before requestAuth makes the request go out once,
                        // not once every period.
                        if (initTimer != null) {
                            initTimer.cancel();
                        }
                        if (initCheckTask != null) {
                            initCheckTask.cancel();
                        }
                        requestAuth();
                    }
                }
            };
        }
        initTimer.schedule(initCheckTask, 500, 2000);
    }

    /**
     * Asks the server about the account tied to the session user id. The reply string is parsed
     * with Gson into ResultData, and its code picks one of three screens.
     */
    private void requestAuth() {
        ApiClient.getInstance().request8(new ResultSubscriber() {
            @Override
            public void onNext(Object object) {
                parseResult((String) object);
            }

            public void parseResult(final String result) {
                if (isActivityGone()) {
                    return;
                }
                Gson gson = new Gson();
                // This local shadows the resultData field, so the field keeps the send-code token
                // untouched.
                final ResultData resultData = gson.fromJson(result, ResultData.class);
                // Code 0 shows the server message on the error panel after 500 ms; its tap
                // listener does nothing, so the user cannot retry from it.
                if (resultData.code == 0) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (isActivityGone()) {
                                return;
                            }
                            showError(resultData.msg, new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                }
                            });
                        }
                    }, 500);
                } else if (resultData.code == 1) {
                    // Code 1 saves the returned user first, because the checks below read
                    // BaseApplication.currentUser. If either the mobile or the pid is missing, the
                    // phone form is shown.
                    saveUser(resultData.result);
                    if (CommonUtils.isEmpty(BaseApplication.currentUser.getMobile()) || CommonUtils.isEmpty(BaseApplication.currentUser.getTb_qd_pid())) {
                        showLoginBox();
                        handler.post(focusInputTask);
                    } else {
                        // Already bound: the success panel's OK button and a one-second delay both
                        // set the result and finish, whichever comes first.
                        setOauthSuccessVisible(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (isActivityGone()) {
                                    return;
                                }
                                setResultWithBean();
                                finish();
                            }
                        });
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (isActivityGone()) {
                                    return;
                                }
                                setResultWithBean();
                                finish();
                            }
                        }, 1000);
                        // The preference helper is fetched lazily, and the same pattern is
                        // repeated in both bind replies.
                        if (shareManager == null) {
                            shareManager = PrefsHelper.getInstance("share", BindMobileActivity.this);
                        }
                        shareManager.putBoolean("", false);
                    }
                } else if (resultData.code == 2) {
                    // Code 2 goes straight to the phone form without saving a user.
                    showLoginBox();
                    handler.post(focusInputTask);
                }
            }

            @Override
            public void onCompleted() {
            }

            // On failure the error panel appears after 500 ms. Tapping it shows the loading panel
            // and repeats requestAuth.
            @Override
            public void onError(Throwable e) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (isActivityGone()) {
                            return;
                        }
                        showError("", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                showLoading();
                                requestAuth();
                            }
                        });
                    }
                }, 500);
            }
        }, BaseApplication.aliSession.userid);
    }

    /**
     * Wires every interactive view once from onCreate; the listeners share state through mobile,
     * verifyCode, agreed and canSendCode.
     */
    private void bindClickListeners() {
        search_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The confirmation dialog asks whether to abandon the unfinished binding. The
                // positive button only dismisses it, while the negative button sets the result and
                // finishes.
                if (dialog == null) {
                    CustomDialog.CustomDialogBuilder customBuilder = new CustomDialog.CustomDialogBuilder(BindMobileActivity.this);
                    customBuilder.setTitle("");
                    customBuilder.setMessage("绑定未完成，是否放弃?");
                    customBuilder.setPositiveButton("",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    dialog.dismiss();
                                }
                            });
                    customBuilder.setNegativeButton("",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    dialog.dismiss();
                                    setResultWithBean();
                                    finish();
                                }
                            });
                    dialog = customBuilder.create();
                }
                // Non-cancelable, so the dialog can only be closed through one of its two buttons.
                dialog.setCancelable(false);
                dialog.show();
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
                submitBind();
            }
        });
        // The done action on the code widget hides the keyboard and submits, which is the same as
        // tapping the submit button.
        login_regist_phonecode.setCallBack(new SimpleCallback() {
            @Override
            public void onDone() {
                hideKeyboard();
                submitBind();
            }
        });
        // A new code turns the submit background active only when agreement is already checked,
        // and it clears both message lines.
        login_regist_phonecode.setOnInputListener(new PhoneCode.OnInputListener() {
            @Override
            public void onInput(String str) {
                verifyCode = str;
                if (agreed) {
                    bt_login_regist_up.setBackgroundResource(R.drawable.bg_bind_send);
                }
                login_regist_msg.setText("");
                login_regist_vrifct_msg.setText("");
                hideKeyboard();
            }

            // Clearing the code greys the submit background whatever the agreement state.
            @Override
            public void onCleared() {
                verifyCode = null;
                bt_login_regist_up.setBackgroundResource(R.drawable.bg_bind_send_gray);
            }
        });
        login_input_phonecode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                login_regist_msg.setText("");
                if (editable.length() > 0) {
                    register_del_words.setVisibility(View.VISIBLE);
                } else {
                    register_del_words.setVisibility(View.GONE);
                }
            }
        });
        // The keyboard's send action triggers a code request; other actions are left to the
        // default handling.
        login_input_phonecode.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                boolean result = false;
                if (i == EditorInfo.IME_ACTION_SEND) {
                    sendVerifyCode();
                    result = true;
                }
                return result;
            }
        });
        // Clearing is allowed only while no send or countdown is running. It resets mobile and
        // verifyCode, so submitBind will ask for a fresh code. During a countdown it only shows a
        // toast saying the code was already sent.
        register_del_words.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (canSendCode) {
                    login_input_phonecode.setText("");
                    login_regist_msg.setText("");
                    login_regist_phonecode.clearInput();
                    login_regist_vrifct_msg.setText("");
                    mobile = null;
                    verifyCode = null;
                    focusAndShowKeyboard(login_input_phonecode);
                } else {
                    Toast.makeText(BindMobileActivity.this, "验证码已发送，请查收", Toast.LENGTH_LONG).show();
                }
            }
        });
        // Worked example: agreed is true and verifyCode holds 6 characters, so the active
        // background is used; unchecking, or a shorter code, greys it. The agreement prompt is
        // cleared only when that exact prompt is showing.
        regist_agree.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                agreed = b;
                if (agreed && "请勾选同意用户协议".equals(login_regist_vrifct_msg.getText())) {
                    login_regist_vrifct_msg.setText("");
                }
                if (agreed && verifyCode != null && verifyCode.length() == 6) {
                    bt_login_regist_up.setBackgroundResource(R.drawable.bg_bind_send);
                } else {
                    bt_login_regist_up.setBackgroundResource(R.drawable.bg_bind_send_gray);
                }
            }
        });
        // performClick toggles the checkbox and so fires the change listener above.
        regist_agree_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                regist_agree.setFocusableInTouchMode(true);
                regist_agree.setFocusable(true);
                regist_agree.requestFocus();
                regist_agree.performClick();
            }
        });
        // Opens the agreement page in BaseWebActivity, passed under the "url" extra.
        regist_agree_text_xy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(BindMobileActivity.this, BaseWebActivity.class);
                intent.putExtra("url", "https://wap.app.example/html/yinsi.html");
                BindMobileActivity.this.startActivity(intent);
            }
        });
    }

    /**
     * Shows only the loading panel and hides the other four. Views not yet found are looked up by
     * id first, and visibility is changed only when it differs.
     */
    public void showLoading() {
        if (loginRegisterBox == null) {
            loginRegisterBox = (LinearLayout) findViewById(R.id.login_register_box);
        }
        if (webviewHolder == null) {
            webviewHolder = (LinearLayout) findViewById(R.id.bind_webview_holeder);
        }
        if (oauthSuccessBox == null) {
            oauthSuccessBox = (LinearLayout) findViewById(R.id.bind_oauth_success);
        }
        if (bind_loading == null) {
            bind_loading = (LinearLayout) findViewById(R.id.bind_loading);
        }
        if (bind_loding_error == null) {
            bind_loding_error = (LinearLayout) findViewById(R.id.bind_loding_error);
        }
        if (loginRegisterBox.getVisibility() != View.GONE) {
            loginRegisterBox.setVisibility(View.GONE);
        }
        if (webviewHolder.getVisibility() != View.GONE) {
            webviewHolder.setVisibility(View.GONE);
        }
        if (oauthSuccessBox.getVisibility() != View.GONE) {
            oauthSuccessBox.setVisibility(View.GONE);
        }
        if (bind_loading.getVisibility() != View.VISIBLE) {
            bind_loading.setVisibility(View.VISIBLE);
        }
        if (bind_loding_error.getVisibility() != View.GONE) {
            bind_loding_error.setVisibility(View.GONE);
        }
    }

    /**
     * Shows only the error panel with the given message. The listener goes on the whole panel, so
     * a tap anywhere on it runs the retry that the caller supplied.
     */
    public void showError(String msg, View.OnClickListener clickListener) {
        if (loginRegisterBox == null) {
            loginRegisterBox = (LinearLayout) findViewById(R.id.login_register_box);
        }
        if (webviewHolder == null) {
            webviewHolder = (LinearLayout) findViewById(R.id.bind_webview_holeder);
        }
        if (oauthSuccessBox == null) {
            oauthSuccessBox = (LinearLayout) findViewById(R.id.bind_oauth_success);
        }
        if (bind_loading == null) {
            bind_loading = (LinearLayout) findViewById(R.id.bind_loading);
        }
        if (bind_loding_error == null) {
            bind_loding_error = (LinearLayout) findViewById(R.id.bind_loding_error);
        }
        if (loginRegisterBox.getVisibility() != View.GONE) {
            loginRegisterBox.setVisibility(View.GONE);
        }
        if (webviewHolder.getVisibility() != View.GONE) {
            webviewHolder.setVisibility(View.GONE);
        }
        if (oauthSuccessBox.getVisibility() != View.GONE) {
            oauthSuccessBox.setVisibility(View.GONE);
        }
        if (bind_loading.getVisibility() != View.GONE) {
            bind_loading.setVisibility(View.GONE);
        }
        if (bind_loding_error.getVisibility() != View.VISIBLE) {
            bind_loding_error.setVisibility(View.VISIBLE);
        }
        TextView bind_loading_error_msg = (TextView) bind_loding_error.findViewById(R.id.bind_loading_error_msg);
        bind_loading_error_msg.setText(msg);
        bind_loding_error.setOnClickListener(clickListener);
    }

    /**
     * Shows only the phone form and hides the other four panels, with no animation.
     */
    public void showLoginBox() {
        if (loginRegisterBox == null) {
            loginRegisterBox = (LinearLayout) findViewById(R.id.login_register_box);
        }
        if (webviewHolder == null) {
            webviewHolder = (LinearLayout) findViewById(R.id.bind_webview_holeder);
        }
        if (oauthSuccessBox == null) {
            oauthSuccessBox = (LinearLayout) findViewById(R.id.bind_oauth_success);
        }
        if (bind_loading == null) {
            bind_loading = (LinearLayout) findViewById(R.id.bind_loading);
        }
        if (bind_loding_error == null) {
            bind_loding_error = (LinearLayout) findViewById(R.id.bind_loding_error);
        }
        if (loginRegisterBox.getVisibility() != View.VISIBLE) {
            loginRegisterBox.setVisibility(View.VISIBLE);
        }
        if (webviewHolder.getVisibility() != View.GONE) {
            webviewHolder.setVisibility(View.GONE);
        }
        if (oauthSuccessBox.getVisibility() != View.GONE) {
            oauthSuccessBox.setVisibility(View.GONE);
        }
        if (bind_loading.getVisibility() != View.GONE) {
            bind_loading.setVisibility(View.GONE);
        }
        if (bind_loding_error.getVisibility() != View.GONE) {
            bind_loding_error.setVisibility(View.GONE);
        }
    }

    /**
     * The animating flag makes overlapping calls return early. The error line is set at once, and
     * after the given delay the form fades in while the success panel fades out.
     */
    public void showLoginBoxDelayed(long duration) {
        if (!animating) {
            animating = true;
        } else {
            return;
        }
        // The stored user's error message, if any, is shown on the code message line; otherwise
        // that line is cleared.
        if (CommonUtils.isNotEmpty(BaseApplication.currentUser.errorMsg)) {
            login_regist_vrifct_msg.setText(BaseApplication.currentUser.errorMsg + "");
        } else {
            login_regist_vrifct_msg.setText("");
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isActivityGone()) {
                    return;
                }
                if (loginRegisterBox == null) {
                    loginRegisterBox = (LinearLayout) findViewById(R.id.login_register_box);
                }
                if (webviewHolder == null) {
                    webviewHolder = (LinearLayout) findViewById(R.id.bind_webview_holeder);
                }
                if (oauthSuccessBox == null) {
                    oauthSuccessBox = (LinearLayout) findViewById(R.id.bind_oauth_success);
                }
                if (bind_loading == null) {
                    bind_loading = (LinearLayout) findViewById(R.id.bind_loading);
                }
                if (bind_loding_error == null) {
                    bind_loding_error = (LinearLayout) findViewById(R.id.bind_loding_error);
                }
                // The form is made visible before its fade-in starts, so the alpha animation is
                // seen.
                Animation loginBoxAnimation = AnimationUtils.loadAnimation(BindMobileActivity.this, R.anim.animate_alpha_0_1);
                loginBoxAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // Clearing the animation on end leaves the form at its final visible
                        // state.
                        loginRegisterBox.clearAnimation();
                        if (animation != null) {
                            animation.cancel();
                        }
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
                if (loginRegisterBox.getVisibility() != View.VISIBLE) {
                    loginRegisterBox.setVisibility(View.VISIBLE);
                }
                loginRegisterBox.startAnimation(loginBoxAnimation);
                if (webviewHolder.getVisibility() != View.GONE) {
                    webviewHolder.setVisibility(View.GONE);
                }
                if (bind_loading.getVisibility() != View.GONE) {
                    bind_loading.setVisibility(View.GONE);
                }
                if (bind_loding_error.getVisibility() != View.GONE) {
                    bind_loding_error.setVisibility(View.GONE);
                }
                Animation oauthBoxAnimation = AnimationUtils.loadAnimation(BindMobileActivity.this, R.anim.animate_alpha_1_0);
                oauthBoxAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // animating is reset only when the success panel's fade ends, which
                        // re-enables this method.
                        oauthSuccessBox.clearAnimation();
                        if (animation != null) {
                            animation.cancel();
                        }
                        animating = false;
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
                if (oauthSuccessBox.getVisibility() != View.GONE) {
                    oauthSuccessBox.setVisibility(View.GONE);
                }
                oauthSuccessBox.startAnimation(oauthBoxAnimation);
            }
        }, duration);
    }

    /**
     * Panels not covered by the binder, found lazily by id in each show method.
     */
    private LinearLayout loginRegisterBox;
    private LinearLayout webviewHolder;
    private LinearLayout oauthSuccessBox;
    /**
     * Guard for showLoginBoxDelayed, reset when its fade-out ends.
     */
    private boolean animating = false;
    /**
     * Web view and clients for the manual authorisation page, created on first use and then
     * reused.
     */
    private SemiProgressWebView webView;
    private BindMobileWebViewClient webViewClient;
    private BindMobileChromeClient webChromeClient;

    /**
     * Shows only the web view holder for manual authorisation and hides the other panels.
     */
    public void showAuthWebView() {
        if (loginRegisterBox == null) {
            loginRegisterBox = (LinearLayout) findViewById(R.id.login_register_box);
        }
        if (webviewHolder == null) {
            webviewHolder = (LinearLayout) findViewById(R.id.bind_webview_holeder);
        }
        if (oauthSuccessBox == null) {
            oauthSuccessBox = (LinearLayout) findViewById(R.id.bind_oauth_success);
        }
        if (bind_loading == null) {
            bind_loading = (LinearLayout) findViewById(R.id.bind_loading);
        }
        if (bind_loding_error == null) {
            bind_loding_error = (LinearLayout) findViewById(R.id.bind_loding_error);
        }
        if (loginRegisterBox.getVisibility() != View.GONE) {
            loginRegisterBox.setVisibility(View.GONE);
        }
        if (webviewHolder.getVisibility() != View.VISIBLE) {
            webviewHolder.setVisibility(View.VISIBLE);
        }
        if (oauthSuccessBox.getVisibility() != View.GONE) {
            oauthSuccessBox.setVisibility(View.GONE);
        }
        if (bind_loading.getVisibility() != View.GONE) {
            bind_loading.setVisibility(View.GONE);
        }
        if (bind_loding_error.getVisibility() != View.GONE) {
            bind_loding_error.setVisibility(View.GONE);
        }
    }

    /**
     * Shows only the success panel and attaches the given listener to its OK button.
     */
    public void setOauthSuccessVisible(View.OnClickListener onClickListener) {
        if (loginRegisterBox == null) {
            loginRegisterBox = (LinearLayout) findViewById(R.id.login_register_box);
        }
        if (webviewHolder == null) {
            webviewHolder = (LinearLayout) findViewById(R.id.bind_webview_holeder);
        }
        if (oauthSuccessBox == null) {
            oauthSuccessBox = (LinearLayout) findViewById(R.id.bind_oauth_success);
        }
        if (bind_loading == null) {
            bind_loading = (LinearLayout) findViewById(R.id.bind_loading);
        }
        if (bind_loding_error == null) {
            bind_loding_error = (LinearLayout) findViewById(R.id.bind_loding_error);
        }
        if (loginRegisterBox.getVisibility() != View.GONE) {
            loginRegisterBox.setVisibility(View.GONE);
        }
        if (webviewHolder.getVisibility() != View.GONE) {
            webviewHolder.setVisibility(View.GONE);
        }
        if (oauthSuccessBox.getVisibility() != View.VISIBLE) {
            oauthSuccessBox.setVisibility(View.VISIBLE);
        }
        if (bind_loading.getVisibility() != View.GONE) {
            bind_loading.setVisibility(View.GONE);
        }
        if (bind_loding_error.getVisibility() != View.GONE) {
            bind_loding_error.setVisibility(View.GONE);
        }
        bind_oauth_ok.setOnClickListener(onClickListener);
    }

    /**
     * Both message lines are cleared first, and then either the bind request goes out or exactly
     * one problem is reported. The checks follow a fixed order: no sent code, no entered code, no
     * agreement, then no pid. Worked example: mobile and code are set but the box is unchecked, so
     * only the agreement prompt appears.
     */
    private void submitBind() {
        login_regist_msg.setText("");
        login_regist_vrifct_msg.setText("");
        // All four conditions must hold together before the request is made.
        if (verifyCode != null && mobile != null && CommonUtils.isNotEmpty(BaseApplication.currentUser.getTb_qd_pid()) && agreed) {
            bindMobileByTaobao();
        } else if (mobile == null) {
            login_regist_msg.setText("请先发送验证码");
        } else if (verifyCode == null) {
            login_regist_vrifct_msg.setText("");
        } else if (!agreed) {
            login_regist_vrifct_msg.setText("请勾选同意用户协议");
        } else if (CommonUtils.isEmpty(BaseApplication.currentUser.getTb_qd_pid())) {
            // A missing pid with a stored error message just shows that message.
            if (CommonUtils.isNotEmpty(BaseApplication.currentUser.errorMsg)) {
                login_regist_vrifct_msg.setText(BaseApplication.currentUser.errorMsg + "");
            } else {
                // Otherwise the error line becomes tappable and shows the manual authorisation
                // prompt. Tapping it switches to the web panel and opens the authorisation page
                // through the trade SDK.
                login_regist_vrifct_msg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showAuthWebView();
                        // The web view is created once, sized to fill the holder and added to it;
                        // later taps reuse it after reset.
                        if (webView == null) {
                            webView = new SemiProgressWebView(BindMobileActivity.this);
                            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                            webView.setLayoutParams(layoutParams);
                            webView.setIni(BindMobileActivity.this);
                            ((LinearLayout) findViewById(R.id.bind_webview_holeder)).addView(webView);
                        }
                        webView.reset();
                        if (webViewClient == null) {
                            webViewClient = new BindMobileWebViewClient(BindMobileActivity.this);
                        }
                        if (webChromeClient == null) {
                            webChromeClient = new BindMobileChromeClient(BindMobileActivity.this);
                        }
                        // Native opening is tried first, and the fail mode makes the SDK fall back
                        // to the H5 page when the native app cannot open it.
                        AlibcTaokeParams alibcTaokeParams = new AlibcTaokeParams("", "", "");
                        Map<String, String> exParams = new HashMap<String, String>();

                        AlibcShowParams showParams = new AlibcShowParams(OpenType.Native);
                        showParams.setNativeOpenFailedMode(AlibcFailModeType.AlibcNativeFailModeJumpH5);

                        AlibcTrade.openByUrl(BindMobileActivity.this, "", "https://oauth.taobao.com/authorize?response_type=token&client_id=YOUR_APP_KEY&state=1212&view=wap", webView, webViewClient, webChromeClient, showParams, alibcTaokeParams, exParams, new TradeCallback());

                        // The tap listener replaces itself with a no-op, so further taps on the
                        // error line do not reopen the page.
                        login_regist_vrifct_msg.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                            }
                        });
                    }
                });
                login_regist_vrifct_msg.setText("错误:渠道获取失败，点我手动授权试试 >>");
            }
        }
    }

    /**
     * Sends the bind request to the server. A signature is computed from a map of the request
     * fields, and the avatar URL is percent-encoded.
     */
    private void bindMobileByTaobao() {
        bt_login_regist_up.setText("");
        login_regist_msg.setText("");
        login_regist_vrifct_msg.setText("");
        ApiClient.sendCookie = true;
        // Seconds since the epoch as a string. Worked example: 1234567890123 ms becomes
        // "1234567890".
        String appversion = System.currentTimeMillis() / 1000 + "";

        Map<String, Object> map = new HashMap<String, Object>();
        map.put("time", appversion);
        map.put("", mobile);
        map.put("token", resultData.token);
        map.put("", BaseApplication.currentUser.channel);
        map.put("tuid", BaseApplication.currentUser.getTb_userid());
        map.put("", BaseApplication.currentUser.getTb_qd_pid());
        map.put("tord", BaseApplication.currentUser.getTb_or_id());
        map.put("", BaseApplication.currentUser.getTb_nick());
        map.put("rank", BaseApplication.launchState);
        // The signature covers the map contents, so any change to the fields sent must be matched
        // in the map.
        String sign = CommonUtils.getSign(map);

        String tavurl = null;
        // UTF-8 is always supported on Java, so the fallback to the raw URL does not run in
        // practice.
        try {
            tavurl = URLEncoder.encode(BaseApplication.currentUser.getTb_avatar_url(), "utf-8");
        } catch (UnsupportedEncodingException e) {
            tavurl = BaseApplication.currentUser.getTb_avatar_url();
        }
        ApiClient.getInstance().request(new ResultSubscriber() {
            @Override
            public void onNext(Object object) {
                parseResult((String) object);
            }

            @Override
            public void onCompleted() {
            }

            // A network failure only resets the message and button texts; the form stays usable
            // for another attempt.
            @Override
            public void onError(Throwable e) {
                if (isActivityGone()) {
                    return;
                }
                login_regist_vrifct_msg.setText("");
                bt_login_regist_up.setText("");
            }

            public void parseResult(String result) {
                if (isActivityGone()) {
                    return;
                }
                Gson gson = new Gson();
                ResultData resultData = gson.fromJson(result, ResultData.class);
                // Code 0 is a rejection, shown on the phone line when data is "phone" and
                // otherwise on the code line.
                if (resultData.code == 0) {
                    if ("phone".equals(resultData.data)) {
                        login_regist_msg.setText(resultData.msg);
                    } else {
                        login_regist_vrifct_msg.setText(resultData.msg);
                    }
                    bt_login_regist_up.setText("");
                } else if (resultData.code == 1) {
                    // Code 1 is success: the returned user is saved only if present, and the
                    // server message is shown.
                    if (CommonUtils.isNotEmpty(resultData.result)) {
                        saveUser(resultData.result);
                    }
                    login_regist_vrifct_msg.setText(resultData.msg);
                    bt_login_regist_up.setText("");
                    // Replacing the listener with a no-op stops repeat submissions during the exit
                    // countdown.
                    bt_login_regist_up.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                        }
                    });
                    // A new exit timer ticks each second, starting one second from now; the
                    // handler finishes after three ticks.
                    exitTimer = new Timer();
                    exitTimerTask = new TimerTask() {
                        @Override
                        public void run() {
                            if (isActivityGone()) {
                                return;
                            }
                            android.os.Message message = android.os.Message.obtain();
                            message.what = 2;
                            handler.sendMessage(message);
                        }
                    };
                    exitTimer.schedule(exitTimerTask, 1000, 1000);
                    // The resend countdown is stopped so its ticks do not change the form during
                    // the exit.
                    if (codeTimerTask != null) {
                        codeTimerTask.cancel();
                    }
                    if (codeTimer != null) {
                        codeTimer.cancel();
                    }
                    if (shareManager == null) {
                        shareManager = PrefsHelper.getInstance("share", BindMobileActivity.this);
                    }
                    shareManager.putBoolean("", false);
                }
            }
        }, mobile, verifyCode, resultData.token, BaseApplication.currentUser.channel, BaseApplication.currentUser.getTb_userid(), BaseApplication.currentUser.getTb_qd_pid(), BaseApplication.currentUser.getTb_or_id(), BaseApplication.currentUser.getTb_nick(), appversion, BaseApplication.launchState, sign, BaseApplication.appsCode, tavurl);
    }

    /**
     * Same request as bindMobileByTaobao, but the fields are concatenated into a query string and
     * sent through request4. The reply handling is identical.
     */
    private void bindMobileByUrl() {
        bt_login_regist_up.setText("");
        login_regist_msg.setText("");
        login_regist_vrifct_msg.setText("");
        ApiClient.sendCookie = true;
        String url;
        String appversion = System.currentTimeMillis() / 1000 + "";

        Map<String, Object> map = new HashMap<String, Object>();
        map.put("time", appversion);
        map.put("", mobile);
        map.put("token", resultData.token);
        map.put("", BaseApplication.currentUser.channel);
        map.put("tuid", BaseApplication.currentUser.getTb_userid());
        map.put("", BaseApplication.currentUser.getTb_qd_pid());
        map.put("tord", BaseApplication.currentUser.getTb_or_id());
        map.put("", BaseApplication.currentUser.getTb_nick());
        map.put("rank", BaseApplication.launchState);
        String sign = CommonUtils.getSign(map);

        try {
            url = ApiClient.BASE_URL + "cregister/bindmobile?mb="
                    + mobile
                    + "&verify=" + verifyCode
                    + "&token=" + resultData.token
                    + "" + BaseApplication.currentUser.channel
                    + "&tuid=" + BaseApplication.currentUser.getTb_userid()
                    + "" + BaseApplication.currentUser.getTb_qd_pid()
                    + "&tord=" + BaseApplication.currentUser.getTb_or_id()
                    + "" + BaseApplication.currentUser.getTb_nick()
                    + "&time=" + appversion
                    + "&rank=" + BaseApplication.launchState
                    + "&sign=" + sign
                    + "&apps=" + BaseApplication.appsCode
                    + "&tavurl=" + URLEncoder.encode(BaseApplication.currentUser.getTb_avatar_url(), "utf-8");
        } catch (UnsupportedEncodingException e) {
            // Same URL with the raw avatar URL, used only if UTF-8 encoding fails.
            url = ApiClient.BASE_URL + "cregister/bindmobile?mb="
                    + mobile
                    + "&verify=" + verifyCode
                    + "&token=" + resultData.token
                    + "" + BaseApplication.currentUser.channel
                    + "&tuid=" + BaseApplication.currentUser.getTb_userid()
                    + "" + BaseApplication.currentUser.getTb_qd_pid()
                    + "&tord=" + BaseApplication.currentUser.getTb_or_id()
                    + "" + BaseApplication.currentUser.getTb_nick()
                    + "&time=" + appversion
                    + "&rank=" + BaseApplication.launchState
                    + "&sign=" + sign
                    + "&apps=" + BaseApplication.appsCode
                    + "&tavurl=" + BaseApplication.currentUser.getTb_avatar_url();
        }
        ApiClient.getInstance().request4(new ResultSubscriber() {
            @Override
            public void onNext(Object object) {
                parseResult((String) object);
            }

            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                if (isActivityGone()) {
                    return;
                }
                login_regist_vrifct_msg.setText("");
                bt_login_regist_up.setText("");
            }

            public void parseResult(String result) {
                if (isActivityGone()) {
                    return;
                }
                Gson gson = new Gson();
                ResultData resultData = gson.fromJson(result, ResultData.class);
                if (resultData.code == 0) {
                    if ("phone".equals(resultData.data)) {
                        login_regist_msg.setText(resultData.msg);
                    } else {
                        login_regist_vrifct_msg.setText(resultData.msg);
                    }
                    bt_login_regist_up.setText("");
                } else if (resultData.code == 1) {
                    if (CommonUtils.isNotEmpty(resultData.result)) {
                        saveUser(resultData.result);
                    }
                    login_regist_vrifct_msg.setText(resultData.msg);
                    bt_login_regist_up.setText("");
                    bt_login_regist_up.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                        }
                    });
                    exitTimer = new Timer();
                    exitTimerTask = new TimerTask() {
                        @Override
                        public void run() {
                            if (isActivityGone()) {
                                return;
                            }
                            android.os.Message message = android.os.Message.obtain();
                            message.what = 2;
                            handler.sendMessage(message);
                        }
                    };
                    exitTimer.schedule(exitTimerTask, 1000, 1000);
                    if (codeTimerTask != null) {
                        codeTimerTask.cancel();
                    }
                    if (codeTimer != null) {
                        codeTimer.cancel();
                    }
                    if (shareManager == null) {
                        shareManager = PrefsHelper.getInstance("share", BindMobileActivity.this);
                    }
                    shareManager.putBoolean("", false);
                }
            }
        }, url);
    }

    /**
     * Reads the phone field and, when allowed, requests a code; the reply decides whether the
     * countdown starts.
     */
    private void sendVerifyCode() {
        String phone = login_input_phonecode.getText().toString();
        // The phone text must pass this pattern before a request is made.
        if (phone.matches("")) {
            if (canSendCode) {
                login_regist_msg.setText("");
                login_regist_vrifct_msg.setText("");
                // The input is locked and canSendCode cleared before the request, so a second send
                // cannot start while one is in flight.
                login_input_phonecode.setEnabled(false);
                login_input_phonecode.setTextColor(ContextCompat.getColor(this, R.color.circle_text));
                canSendCode = false;
                bt_login_send_code.setText("");
                ApiClient.saveCookie = true;
                String url = ApiClient.BASE_URL + "cregister/sendmobile?mb=" + phone + "&tuid=" + BaseApplication.currentUser.getTb_userid();
                ApiClient.getInstance().request4(new ResultSubscriber() {
                    @Override
                    public void onNext(Object object) {
                        parseResult((String) object);
                    }

                    @Override
                    public void onCompleted() {
                    }

                    // A network failure unlocks the phone field and allows another send.
                    @Override
                    public void onError(Throwable e) {
                        if (isActivityGone()) {
                            return;
                        }
                        canSendCode = true;
                        login_input_phonecode.setEnabled(true);
                        login_input_phonecode.setTextColor(ContextCompat.getColor(BindMobileActivity.this, R.color.colorNormal));
                        login_regist_msg.setText("");
                    }

                    public void parseResult(String result) {
                        if (isActivityGone()) {
                            return;
                        }
                        Gson gson = new Gson();
                        // This writes the field, not a local, so the token is kept for the later
                        // bind request.
                        resultData = gson.fromJson(result, ResultData.class);
                        // Code 0 is a refusal: the input is unlocked and the server message shown,
                        // and mobile stays unset.
                        if (resultData.code == 0) {
                            canSendCode = true;
                            login_input_phonecode.setEnabled(true);
                            login_input_phonecode.setTextColor(ContextCompat.getColor(BindMobileActivity.this, R.color.colorNormal));
                            bt_login_send_code.setBackgroundResource(R.drawable.bg_bind_send);
                            bt_login_send_code.setText("");
                            login_regist_msg.setText(resultData.msg);
                        } else if (resultData.code == 1) {
                            mobile = phone;
                            login_regist_phonecode.clearInput();
                            bt_login_send_code.setBackgroundResource(R.drawable.bg_bind_send_gray);
                            bt_login_send_code.setText("");
                            login_regist_msg.setText(resultData.msg);
                            codeCountdown = 60;
                            codeTimer = new Timer();
                            codeTimerTask = new TimerTask() {
                                @Override
                                public void run() {
                                    if (isActivityGone()) {
                                        return;
                                    }
                                    android.os.Message message = android.os.Message.obtain();
                                    message.what = 1;
                                    handler.sendMessage(message);
                                }
                            };
                            codeTimer.schedule(codeTimerTask, 1000, 1000);
                            EditText et_code = ((EditText) login_regist_phonecode.findViewById(R.id.et_code));
                        } else if (resultData.code == 2) {
                            bt_login_send_code.setText("");
                            login_regist_msg.setText(resultData.msg);
                            canSendCode = true;
                            login_input_phonecode.setEnabled(true);
                            login_input_phonecode.setTextColor(ContextCompat.getColor(BindMobileActivity.this, R.color.colorNormal));
                            mobile = phone;
                            login_regist_phonecode.clearInput();
                            final EditText et_code = ((EditText) login_regist_phonecode.findViewById(R.id.et_code));
                            focusAndShowKeyboard(et_code);
                        }
                    }
                }, url);
            }
        } else {
            // Shown only when no send is running, so a locked field does not show the error.
            if (canSendCode) {
                login_regist_msg.setText("请输入正确的手机号码");
            }
        }
    }

    /**
     * Always uses RESULT_CODE_BIND, and attaches the incoming bean only when there is one.
     */
    public void setResultWithBean() {
        if (CommonUtils.isEmpty(commonBean)) {
            setResult(IntentKeys.RESULT_CODE_BIND);
        } else {
            Intent intent = new Intent();
            intent.putExtra(IntentKeys.KEY_COMMON_BEAN, commonBean);
            setResult(IntentKeys.RESULT_CODE_BIND, intent);
        }
    }

    /**
     * Every timer is cancelled here, so no task keeps posting messages after the screen closes,
     * whichever path led to finishing.
     */
    @Override
    public void finish() {
        canSendCode = true;
        if (codeTimerTask != null) {
            codeTimerTask.cancel();
        }
        if (codeTimer != null) {
            codeTimer.cancel();
        }
        if (exitTimerTask != null) {
            exitTimerTask.cancel();
        }
        if (exitTimer != null) {
            exitTimer.cancel();
        }
        if (initCheckTask != null) {
            initCheckTask.cancel();
        }
        if (initTimer != null) {
            initTimer.cancel();
        }
        super.finish();
    }

    /**
     * Makes the field focusable, focuses it and asks the input method to show the keyboard; a
     * missing service is skipped.
     */
    private void focusAndShowKeyboard(EditText editText) {
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        InputMethodManager inputManager =
                (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputManager != null) {
            inputManager.showSoftInput(editText, 0);
        }
    }

    /**
     * peekDecorView returns null before the window's decor exists, in which case there is nothing
     * to hide.
     */
    private void hideKeyboard() {
        View view = getWindow().peekDecorView();
        if (view != null) {
            InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (inputmanger != null) {
                inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
    }
}
