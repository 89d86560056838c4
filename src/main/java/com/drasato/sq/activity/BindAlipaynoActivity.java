/*
 * Runs a screen where a logged-in user with a mobile number binds a real name and an account
 * number to their profile. On open it checks the shared BaseApplication.currentUser: with no token
 * and no mobile it shows a dialog that can only close the screen; with an account already bound it
 * shows a second such dialog; otherwise it shows the masked phone number. Sending a code calls
 * cregister/sendmobile and keeps the reply in resultData, while a Timer drives a 60-second resend
 * countdown. Submitting calls cregister/bindalipayno with the code, the reply's token and the
 * URL-encoded name and account, and a success saves the user, counts down three seconds, returns a
 * result and finishes. The timers only post numbered messages to handler, which makes all the view
 * changes and skips them once the activity is gone.
 */
package com.drasato.sq.activity;

import rx.Subscriber;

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
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Bind;

import com.google.gson.Gson;
import com.drasato.sq.R;
import com.drasato.sq.bean.CommonBean;
import com.drasato.sq.bean.ResultData;
import com.drasato.sq.bean.User;
import com.drasato.sq.base.BaseActivity;
import com.drasato.sq.base.BaseApplication;
import com.drasato.sq.callback.SimpleCallback;
import com.drasato.sq.constant.IntentKeys;
import com.drasato.sq.layout.PhoneCode;
import com.drasato.sq.utils.ApiClient;
import com.drasato.sq.utils.CommonUtils;
import com.drasato.sq.utils.CustomDialog;
import com.youth.banner.WeakHandler;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Timer;
import java.util.TimerTask;

public class BindAlipaynoActivity extends BaseActivity {

  @Bind(R.id.search_back)
  LinearLayout   search_back;
  @Bind(R.id.bind_content)
  ScrollView     bind_content;
  @Bind(R.id.bindalipay_name_text)
  EditText       bindalipay_name_text; //支付宝账号姓名
  @Bind(R.id.bindalipay_name_msg)
  TextView       bindalipay_name_msg;
  @Bind(R.id.bindalipay_zhifubao_text)
  EditText       bindalipay_zhifubao_text; //支付宝账号
  @Bind(R.id.bindalipay_zhifubao_msg)
  TextView       bindalipay_zhifubao_msg;
  @Bind(R.id.bindalipay_name_del)
  LinearLayout   bindalipay_name_del;
  @Bind(R.id.bindalipay_zhifubao_del)
  LinearLayout   bindalipay_zhifubao_del;
  @Bind(R.id.bt_login_send_code)
  TextView       bt_login_send_code;   //立即发送
  @Bind(R.id.login_input_phonecode)
  EditText       login_input_phonecode;
  @Bind(R.id.login_regist_msg)
  TextView       login_regist_msg;
  @Bind(R.id.login_regist_vrifct_msg)
  TextView       login_regist_vrifct_msg;
  @Bind(R.id.login_regist_phonecode)
  PhoneCode      login_regist_phonecode; // 验证码
  @Bind(R.id.bt_login_regist_up)
  TextView       bt_login_regist_up; // 立即绑定
  /**
   * Read from the starting intent and handed back unchanged by setResultWithBean; it is null when
   * the caller sent none.
   */
  private CommonBean commonBean;
  /**
   * Stays null until a send-code reply has been parsed and kept.
   */
  private ResultData     resultData;
  /**
   * This dialog and alipayBoundDialog are each built on first use and then reused, so repeated
   * calls show the same dialog instead of stacking new ones.
   */
  public CustomDialog   rebateDialog;
  public CustomDialog   alipayBoundDialog;
  /**
   * sendTimer and sendTimerTask run the resend countdown; successTimer and successTimerTask run
   * the close countdown. Each pair is cancelled when its count reaches zero, the send pair also on
   * a successful bind, and both timers in onDestroy.
   */
  private Timer sendTimer;
  private Timer          successTimer;
  private TimerTask sendTimerTask;
  private TimerTask          successTimerTask;
  /**
   * The number that the last send reply with code 1 or 2 was for. This value, not the user's
   * current mobile, goes into the bind request, and it stays null until such a reply arrives.
   */
  private String         mobile;
  /**
   * Set when the PhoneCode view reports a complete code and reset to null when that view is
   * cleared; submitBinding will not submit while it is empty.
   */
  private String         verifyCode;

  /**
   * False from the moment a send starts until the request fails, the reply has code 0 or 2, or the
   * countdown reaches zero. While it is false, sendVerifyCode does nothing.
   */
  private boolean canSendCode = true;//默认第一次不限制
  /**
   * Reset to 60 on each code-1 reply and decremented once per message 1. For example, the first
   * tick, one second after the reply, shows 剩余(59s), and the sixtieth tick reaches 0 and unlocks
   * sending.
   */
  private int     countdownSeconds = 60;//倒计时60秒
  /**
   * Starts at 3 and is never reset. The success label reads 3s, the ticks show 2s and 1s, and the
   * third tick, about three seconds after success, shows 绑定成功 and schedules the finish 500 ms
   * later.
   */
  private int     closeCountdownSeconds = 3;

  /**
   * Receives the messages posted by the Timer tasks, so the view updates run here rather than on
   * the Timer threads. what 1 is a resend-countdown tick, what 2 is a close-countdown tick and
   * what 3 is ignored.
   */
  private WeakHandler handler = new WeakHandler(new Handler.Callback() {
    @Override
    public boolean handleMessage(Message msg) {
      // A tick can arrive after the activity has closed; in that case its views are not touched.
      if (BindAlipaynoActivity.this.isActivityGone()) {
        return false;
      }
      switch (msg.what) {
        case 1:
          BindAlipaynoActivity.this.countdownSeconds--;
          // At zero the send controls go back to their normal look and the button label goes back
          // to 发送. The send timer and its task are both cancelled so no more ticks arrive.
          if (BindAlipaynoActivity.this.countdownSeconds <= 0) {
            BindAlipaynoActivity.this.canSendCode = true;
            BindAlipaynoActivity.this.login_input_phonecode.setEnabled(true);
            BindAlipaynoActivity.this.login_input_phonecode.setTextColor(
                ContextCompat.getColor(BindAlipaynoActivity.this, R.color.colorNormal));
            BindAlipaynoActivity.this.bt_login_send_code.setBackgroundResource(
                R.drawable.bg_bind_send);
            BindAlipaynoActivity.this.bt_login_send_code.setText("发送");
            BindAlipaynoActivity.this.login_regist_msg.setText("");
            if (BindAlipaynoActivity.this.sendTimerTask != null) {
              BindAlipaynoActivity.this.sendTimerTask.cancel();
            }
            if (BindAlipaynoActivity.this.sendTimer != null) {
              BindAlipaynoActivity.this.sendTimer.cancel();
            }
            break;
          } else {
            BindAlipaynoActivity.this.bt_login_send_code.setText(
                "剩余(" + BindAlipaynoActivity.this.countdownSeconds + "s)");
            break;
          }
        case 2:
          BindAlipaynoActivity.this.closeCountdownSeconds--;
          if (BindAlipaynoActivity.this.closeCountdownSeconds <= 0) {
            BindAlipaynoActivity.this.bt_login_regist_up.setText("绑定成功");
            // The activity may close during the 500 ms delay, so the runnable checks
            // isActivityGone again. It then stops the close timer, sets the result and finishes.
            BindAlipaynoActivity.this.handler.postDelayed(new Runnable() {
              @Override
              public void run() {
                if (BindAlipaynoActivity.this.isActivityGone()) {
                  return;
                }
                if (BindAlipaynoActivity.this.successTimerTask != null) {
                  BindAlipaynoActivity.this.successTimerTask.cancel();
                }
                if (BindAlipaynoActivity.this.successTimer != null) {
                  BindAlipaynoActivity.this.successTimer.cancel();
                }
                setResultWithBean();
                BindAlipaynoActivity.this.finish();
              }
            }, 500);
            break;
          }
          BindAlipaynoActivity.this.bt_login_regist_up.setText(
              "将在(" + BindAlipaynoActivity.this.closeCountdownSeconds + "s)后关闭");
          break;
        case 3:
          break;
      }
      return false;
    }
  });
  /**
   * True while a bind request is in flight. submitBinding returns at once while it is set, so
   * repeated taps or a second completed code cannot send twice. It is cleared on a request error
   * and after every parsed reply.
   */
  private boolean submitting             = false;

  @Override
  protected int getLayoutId() {
    return R.layout.activity_bind_alipayno;
  }

  @Override protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    commonBean = getIntent().getParcelableExtra(IntentKeys.COMMON_BEAN);
    //首先从内存去检测，BaseApplication.currentUser
    if (CommonUtils.isEmpty(BaseApplication.currentUser)) {
      //若内存中currentUser被回收，则新建一个当前渠道的用户
      String user = CommonUtils.getChannel(this);
      // Builds a new user of the app's channel when the in-memory user is empty.
      BaseApplication.currentUser = new User(user);
    }
    //若没有登录，则currentUser中的token为空
    String token = CommonUtils.isEmpty(BaseApplication.currentUser.token) ?
        "" :
        BaseApplication.currentUser.token;
    // With no token and no mobile the rebate dialog is shown; with a stored account number the
    // bound dialog is shown; otherwise the form stays usable. Both dialogs wait one second through
    // handler and check isActivityGone first, because the activity may have closed by then.
    if ("".equals(token) && CommonUtils.isEmpty(BaseApplication.currentUser.getMobile())) {
      handler.postDelayed(new Runnable() {
        @Override public void run() {
          if (BindAlipaynoActivity.this.isActivityGone()) {
            return;
          }
          hideKeyboard();
          showRebateDisabledDialog();
        }
      }, 1000);
    } else if (CommonUtils.isNotEmpty(BaseApplication.currentUser.getAlipayno())) {
      handler.postDelayed(new Runnable() {
        @Override public void run() {
          if (BindAlipaynoActivity.this.isActivityGone()) {
            return;
          }
          hideKeyboard();
          showAlipayBoundDialog();
        }
      }, 1000);
    } else {
      String phone = BaseApplication.currentUser.getMobile();
      if (CommonUtils.isNotEmpty(phone)) {
        // Masks the middle of the number: the first three characters, then four asterisks, then
        // everything from index 7 on. An 11-digit number therefore shows 3 + 4 of its digits.
        phone = phone.substring(0, 3) + "****" + phone.substring(7, phone.length());
        this.login_input_phonecode.setText(phone);
      }
    }

    // The keyboard's send action on the account field requests a code, the same as tapping
    // bt_login_send_code.
    bindalipay_zhifubao_text.setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_SEND) {
          sendVerifyCode();
          return true;
        }
        return false;
      }
    });

    search_back.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        BindAlipaynoActivity.this.finish();
      }
    });

    bt_login_send_code.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        sendVerifyCode();
      }
    });

    // Tapping the bind button and completing the code in login_regist_phonecode both lead to
    // submitBinding, and its submitting flag keeps the two from overlapping.
    bt_login_regist_up.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        submitBinding();
      }
    });

    login_regist_phonecode.setCallBack(new SimpleCallback() {
      @Override public void onDone() {
        submitBinding();
      }
    });

    // When the code field gains focus, the content scrolls 150 pixels down half a second later,
    // with a check in case the activity closed meanwhile.
    login_regist_phonecode.setIsFocusedCallback(new SimpleCallback() {
      @Override public void onDone() {
        handler.postDelayed(new Runnable() {
          @Override
          public void run() {
            if (BindAlipaynoActivity.this.isActivityGone()) {
              return;
            }
            BindAlipaynoActivity.this.bind_content.smoothScrollBy(0, 150);
          }
        }, 500);
      }
    });

    // Completing the code stores it and gives the bind button its active background; clearing the
    // code nulls verifyCode and greys the button again. The background is only visual, since
    // submitBinding checks verifyCode itself.
    login_regist_phonecode.setOnInputListener(new PhoneCode.OnInputListener() {
      @Override
      public void onInputComplete(String code) {
        BindAlipaynoActivity.this.verifyCode = code;
        //发送按钮置为正常
        BindAlipaynoActivity.this.bt_login_regist_up.setBackgroundResource(
            R.drawable.bg_bind_send);
        BindAlipaynoActivity.this.login_regist_msg.setText("");
        //验证码提示信息清空
        BindAlipaynoActivity.this.login_regist_vrifct_msg.setText("");
        //关闭软键盘
        BindAlipaynoActivity.this.hideKeyboard();
      }

      @Override
      public void onInputCleared() {
        BindAlipaynoActivity.this.verifyCode = null;
        BindAlipaynoActivity.this.bt_login_regist_up.setBackgroundResource(
            R.drawable.bg_bind_send_gray);
      }
    });

    // Each of the two text watchers clears its field's error text on every edit and shows the
    // field's delete button only while the field has text.
    bindalipay_name_text.addTextChangedListener(new TextWatcher() {

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {

      }

      @Override public void onTextChanged(CharSequence s, int start, int before, int count) {

      }

      @Override public void afterTextChanged(Editable s) {
        bindalipay_name_msg.setText("");
        if (s.length() > 0) {
          bindalipay_name_del.setVisibility(View.VISIBLE);
        } else {
          bindalipay_name_del.setVisibility(View.GONE);
        }
      }
    });

    bindalipay_zhifubao_text.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {

      }

      @Override public void onTextChanged(CharSequence s, int start, int before, int count) {

      }

      @Override public void afterTextChanged(Editable s) {
        bindalipay_zhifubao_msg.setText("");
        if (s.length() > 0) {
          bindalipay_zhifubao_del.setVisibility(View.VISIBLE);
        } else {
          bindalipay_zhifubao_del.setVisibility(View.GONE);
        }
      }
    });

    //删除支付宝姓名
    bindalipay_name_del.setOnClickListener(new View.OnClickListener() {
      // setText("") fires the watcher above, which also hides bindalipay_name_del.
      @Override public void onClick(View v) {
        bindalipay_name_text.setText("");
        bindalipay_name_msg.setText("");
      }
    });

    //删除支付宝账号
    bindalipay_zhifubao_del.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        bindalipay_zhifubao_text.setText("");
        bindalipay_zhifubao_msg.setText("");
      }
    });
  }

  /**
   * Requests a code for the logged-in user's stored mobile, not for a typed number. It needs a
   * token, a user and a mobile, and otherwise shows the rebate dialog. A bad number only shows a
   * message while sending is allowed.
   */
  private void sendVerifyCode() {
    //隐藏软键盘
    hideKeyboard();
    //判断有没有登录或者授权
    String token = CommonUtils.isEmpty(BaseApplication.currentUser.token) ?
        "" :
        BaseApplication.currentUser.token;
    if (CommonUtils.isNotEmpty(token) && CommonUtils.isNotEmpty(BaseApplication.currentUser)
        && CommonUtils.isNotEmpty(BaseApplication.currentUser.getMobile())) {
      String mobile = BaseApplication.currentUser.getMobile().trim();
      // Matches exactly 11 digits beginning with 1, so a 10-digit value or one with an inner space
      // fails; the trim above has already removed outer spaces.
      if (mobile.matches("^1[0123456789]\\d{9}$")) {
        if (canSendCode) {
          BindAlipaynoActivity.this.login_regist_msg.setText("");
          login_regist_vrifct_msg.setText("");//验证码提示置空
          // The number display and canSendCode are locked before the request, so a second tap
          // while waiting cannot send again.
          login_input_phonecode.setEnabled(false);
          login_input_phonecode.setTextColor(
              ContextCompat.getColor(BindAlipaynoActivity.this, R.color.circle_text));
          canSendCode = false;
          bt_login_send_code.setText("正在发送");
          ApiClient.saveCookie = true;
          // The mobile goes into the query unencoded; it has already passed the digits-only regex.
          String url = ApiClient.BASE_URL + "cregister/sendmobile?mb="
              + mobile
              + "&tuid="
              + BaseApplication.currentUser.getTb_userid();
          // Captured so the reply handler can record the number that this request was for.
          final String finalMobile = mobile;
          ApiClient.getInstance()
              .request4(new Subscriber() {

                @Override public void onNext(Object o) {
                  handleResponse((String) o);
                }

                @Override public void onCompleted() {

                }

                // A failed request unlocks sending at once and shows a network error; resultData
                // and mobile are left as they were.
                @Override public void onError(Throwable t) {
                  if (BindAlipaynoActivity.this.isActivityGone()) return;
                  canSendCode = true;
                  login_input_phonecode.setEnabled(true);
                  login_input_phonecode.setTextColor(
                      ContextCompat.getColor(BindAlipaynoActivity.this, R.color.colorNormal));
                  bt_login_send_code.setText("发送");
                  login_regist_msg.setText("发送验证码网络错误");
                }

                public void handleResponse(String response) {
                  if (BindAlipaynoActivity.this.isActivityGone()) return;

                  Gson gson = new Gson();

                  // The reply is kept in a field. submitBinding treats a non-empty resultData as
                  // "a code was requested" and reads its token; a refused send keeps the earlier one.
                  ResultData previousData = resultData;
                  resultData = gson.fromJson(response, ResultData.class);

                  // Code 0 means the send was refused. The controls are unlocked, the server
                  // message is shown, and resultData is restored, so a refusal can neither erase
                  // an earlier kept reply nor leave a non-empty one behind.
                  if (BindAlipaynoActivity.this.resultData.code == 0) {
                    canSendCode = true;
                    login_input_phonecode.setEnabled(true);
                    login_input_phonecode.setTextColor(
                        ContextCompat.getColor(BindAlipaynoActivity.this, R.color.colorNormal));
                    bt_login_send_code.setBackgroundResource(R.drawable.bg_bind_send);
                    bt_login_send_code.setText("发送");
                    login_regist_msg.setText(resultData.msg);
                    resultData = previousData;
                  } else if (BindAlipaynoActivity.this.resultData.code == 1) {
                    BindAlipaynoActivity.this.mobile = finalMobile;
                    login_regist_phonecode.clearInput();
                    bt_login_send_code.setBackgroundResource(R.drawable.bg_bind_send_gray);
                    bt_login_send_code.setText("剩余(60s)");
                    login_regist_msg.setText(BindAlipaynoActivity.this.resultData.msg);
                    //开始倒计时
                    countdownSeconds = 60;
                    sendTimer = new Timer();
                    sendTimerTask = new TimerTask() {
                      @Override public void run() {
                        if (BindAlipaynoActivity.this.isActivityGone()) return;
                        Message message = Message.obtain();
                        message.what = 1;
                        handler.sendMessage(message);
                      }
                    };
                    sendTimer.schedule(sendTimerTask, 1000, 1000);
                    EditText et_verifycode = (EditText)
                        BindAlipaynoActivity.this.login_regist_phonecode.findViewById(R.id.et_code);
                  } else if (BindAlipaynoActivity.this.resultData.code == 2) {
                    bt_login_send_code.setText("发送");
                    login_regist_msg.setText(BindAlipaynoActivity.this.resultData.msg);
                    canSendCode = true;
                    login_input_phonecode.setEnabled(true);
                    login_input_phonecode.setTextColor(
                        ContextCompat.getColor(BindAlipaynoActivity.this, R.color.colorNormal));
                    BindAlipaynoActivity.this.mobile = finalMobile;
                    login_regist_phonecode.clearInput();
                    EditText et_verifycode = (EditText)
                        BindAlipaynoActivity.this.login_regist_phonecode.findViewById(R.id.et_code);
                    BindAlipaynoActivity.this.showKeyboard(et_verifycode);
                  }
                }
              }, url);
        }
      } else {
        if (canSendCode) {
          login_regist_msg.setText("请输入正确的手机号码");
        }
      }
    } else {
      //显示未开启返利的弹框
      showRebateDisabledDialog();
    }
  }

  /**
   * The dialog is non-cancelable, so back and outside taps do nothing and the only way out is its
   * button, which closes the screen. It is shown from onCreate and also from sendVerifyCode when
   * the token or mobile is missing.
   */
  private void showRebateDisabledDialog() {
    if (rebateDialog == null) {
      CustomDialog.CustomDialogBuilder builder = new CustomDialog.CustomDialogBuilder(this);

      builder.setTitle("未开启返利");
      builder.setMessage("未开启返利，请开启返利后操作。");
      builder.setPositiveButton("退出", new DialogInterface.OnClickListener() {
        @Override public void onClick(DialogInterface dialog, int which) {
          dialog.dismiss();
          BindAlipaynoActivity.this.finish();
        }
      });
      builder.setPositiveTextColor("#f74206");
      builder.setPositiveBold(true);
      rebateDialog = builder.create();
    }
    this.rebateDialog.setCancelable(false);
    this.rebateDialog.show();
  }

  /**
   * Follows the same pattern as showRebateDisabledDialog; onCreate shows it when currentUser
   * already has an account number.
   */
  private void showAlipayBoundDialog() {
    if (alipayBoundDialog == null) {
      CustomDialog.CustomDialogBuilder builder = new CustomDialog.CustomDialogBuilder(this);
      builder.setTitle("支付宝已绑定");
      builder.setMessage("支付宝已绑定，无需此操作。");
      builder.setPositiveButton("退出", new DialogInterface.OnClickListener() {
        @Override public void onClick(DialogInterface dialog, int which) {
          dialog.dismiss();
          BindAlipaynoActivity.this.finish();
        }
      });
      builder.setPositiveTextColor("#f74206");
      builder.setPositiveBold(true);
      alipayBoundDialog = builder.create();
    }
    this.alipayBoundDialog.setCancelable(false);
    this.alipayBoundDialog.show();
  }

  /**
   * Validates the name, the account and that a code was requested and entered, then submits the bind. Only the
   * first failing check shows a message.
   */
  private void submitBinding() {
    // Returns before any message is cleared, so a tap during a request changes nothing on screen.
    if (submitting) return;

    final String name = bindalipay_name_text.getText().toString().trim();
    final String zhifubabo = bindalipay_zhifubao_text.getText().toString().trim();
    // All four messages are cleared first, so only messages from this attempt remain.
    bindalipay_name_msg.setText("");
    bindalipay_zhifubao_msg.setText("");
    login_regist_msg.setText("");
    login_regist_vrifct_msg.setText("");

    if (CommonUtils.isEmpty(name)) {
      bindalipay_name_msg.setText("请输入支付宝绑定的真实姓名");
    } else if (CommonUtils.isEmpty(zhifubabo)) {
      bindalipay_zhifubao_msg.setText("请输入支付宝帐号");
    } else if (CommonUtils.isEmpty(resultData)) {
      login_regist_vrifct_msg.setText("请先发送验证码");
    } else if (CommonUtils.isEmpty(verifyCode)) {
      login_regist_vrifct_msg.setText("请输入验证码");
    } else {
      submitting = true;
      bt_login_regist_up.setText("正在绑定中..");
      ApiClient.sendCookie = true;
      //用户输入的姓名和账号需编码后再拼接到参数中
      String encodedName = name;
      String encodedAlipayno = zhifubabo;
      // If encoding throws, the raw trimmed values set just above are used.
      try {
        encodedName = URLEncoder.encode(name, "UTF-8");
        encodedAlipayno = URLEncoder.encode(zhifubabo, "UTF-8");
      } catch (UnsupportedEncodingException e) {
        //UTF-8 始终受支持
      }
      // mobile and verifyCode are concatenated unencoded.
      String url = ApiClient.BASE_URL + "cregister/bindalipayno?mb="
          + mobile
          + "&verify="
          + verifyCode
          + "&token="
          + resultData.token
          + "&id="
          + BaseApplication.currentUser.getId()
          + "&realname="
          + encodedName
          + "&alipayno="
          + encodedAlipayno;
      // The reply's code decides which message field shows rd.msg: 0 the code message, 2 the name,
      // 3 the account, 4 the send message. Each of these resets the button label to 绑定, and any
      // other code leaves the labels as they are.
      ApiClient.getInstance().request4(new Subscriber() {
        @Override public void onNext(Object o) {
          handleResponse((String) o);
        }

        @Override public void onCompleted() {

        }

        @Override public void onError(Throwable t) {
          if (BindAlipaynoActivity.this.isActivityGone()) return;
          BindAlipaynoActivity.this.login_regist_vrifct_msg.setText("网络出错请重新绑定");
          BindAlipaynoActivity.this.bt_login_regist_up.setText("绑定");
          submitting = false;
        }

        public void handleResponse(String response) {
          if (BindAlipaynoActivity.this.isActivityGone()) return;

          Gson gson = new Gson();
          ResultData rd = gson.fromJson(response, ResultData.class);
          if (rd.code == 0) {
            BindAlipaynoActivity.this.login_regist_vrifct_msg.setText(rd.msg);
            BindAlipaynoActivity.this.bt_login_regist_up.setText("绑定");
          } else if (rd.code == 2) {
            bindalipay_name_msg.setText(rd.msg);
            BindAlipaynoActivity.this.bt_login_regist_up.setText("绑定");
          } else if (rd.code == 3) {
            bindalipay_zhifubao_msg.setText(rd.msg);
            BindAlipaynoActivity.this.bt_login_regist_up.setText("绑定");
          } else if (rd.code == 4) {
            BindAlipaynoActivity.this.login_regist_msg.setText(rd.msg);
            BindAlipaynoActivity.this.bt_login_regist_up.setText("绑定");
          } else if (rd.code == 1) {
            //姓名和支付宝账号存储进全局变量并保存
            if (CommonUtils.isNotEmpty(rd.result)) {
              if (CommonUtils.isNotEmpty(rd.result.getRealname())) {
                BaseApplication.currentUser.setRealname(rd.result.getRealname());
              }

              if (CommonUtils.isNotEmpty(rd.result.getAlipayno())) {
                BaseApplication.currentUser.setAlipayno(rd.result.getAlipayno());
              }
              CommonUtils.saveUser(BindAlipaynoActivity.this);
            }
            BindAlipaynoActivity.this.login_regist_vrifct_msg.setText(rd.msg);
            BindAlipaynoActivity.this.bt_login_regist_up.setText("将在(3s)后关闭");
            // A no-op listener replaces the bind button's click handler, so tapping the button
            // does nothing during the close countdown.
            BindAlipaynoActivity.this.bt_login_regist_up.setOnClickListener(
                new View.OnClickListener() {
                  @Override
                  public void onClick(View arg0) {

                  }
                });
            // Any earlier success timer is cancelled before a new one replaces it, so two close
            // countdowns never tick at once.
            if (BindAlipaynoActivity.this.successTimer != null) {
              BindAlipaynoActivity.this.successTimer.cancel();
            }
            BindAlipaynoActivity.this.successTimer = new Timer();
            BindAlipaynoActivity.this.successTimerTask = new TimerTask() {
              @Override
              public void run() {
                if (BindAlipaynoActivity.this.isActivityGone()) return;

                Message message = Message.obtain();
                message.what = 2;
                BindAlipaynoActivity.this.handler.sendMessage(message);
              }
            };
            BindAlipaynoActivity.this.successTimer.schedule(
                BindAlipaynoActivity.this.successTimerTask, 1000, 1000);
            // The resend countdown is stopped as well, and its label keeps its last value.
            if (BindAlipaynoActivity.this.sendTimerTask != null) {
              BindAlipaynoActivity.this.sendTimerTask.cancel();
            }
            if (BindAlipaynoActivity.this.sendTimer != null) {
              BindAlipaynoActivity.this.sendTimer.cancel();
            }
          }
          submitting = false;
        }
      }, url);
    }
  }

  /**
   * Cancelling both timers stops further ticks; ticks already posted are dropped by the
   * isActivityGone check in handler.
   */
  @Override protected void onDestroy() {
    if (sendTimer != null) {
      sendTimer.cancel();
    }
    if (successTimer != null) {
      successTimer.cancel();
    }
    super.onDestroy();
  }

  /**
   * Always returns IntentKeys.RESULT_CODE, with the bean from the starting intent attached only
   * when one came in; only the close countdown calls it.
   */
  public void setResultWithBean() {
    if (CommonUtils.isEmpty(commonBean)) {
      setResult(IntentKeys.RESULT_CODE);
    } else {
      Intent intent = new Intent();
      intent.putExtra(IntentKeys.COMMON_BEAN, commonBean);
      setResult(IntentKeys.RESULT_CODE, intent);
    }
  }

  /**
   * Makes the field focusable, focuses it and asks for the soft keyboard; it is used for the code
   * field after a code-2 reply.
   */
  private void showKeyboard(EditText et) {
    et.setFocusable(true);
    et.setFocusableInTouchMode(true);
    et.requestFocus();
    InputMethodManager inputManager =
        ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE));
    if (inputManager != null) {
      inputManager.showSoftInput(et, 0);
    }
  }

  /**
   * peekDecorView returns null before the window's decor exists, and then nothing is hidden;
   * otherwise the keyboard for the window's token is closed.
   */
  private void hideKeyboard() {
    View view = getWindow().peekDecorView();
    if (view != null) {
      InputMethodManager inputmanger =
          ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE));
      if (inputmanger != null) {
        inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
      }
    }
  }
}
