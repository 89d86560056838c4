/*
 * Lets the signed-in user withdraw balance to their bound Alipay account. Every value shown and
 * checked is read from the shared BaseApplication.currentUser: mobile, balance, real name and
 * Alipay number. onCreate fills in these details and then attaches the listeners. The withdraw
 * button opens a confirmation dialog, which checks the typed amount before passing it to withdraw.
 * withdraw sends a signed request through ApiClient, and a code-1 reply subtracts the amount from
 * the in-memory balance. The submitting flag lets only one request be in flight at a time.
 */
package com.drasato.sq.activity;

import subscriber.ResultSubscriber;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;

import com.google.gson.Gson;
import com.drasato.sq.R;
import com.drasato.sq.constant.IntentKeys;
import com.drasato.sq.base.BaseActivity;
import com.drasato.sq.base.BaseApplication;
import com.drasato.sq.bean.CommonBean;
import com.drasato.sq.bean.ResultData;
import com.drasato.sq.bean.User;
import com.drasato.sq.utils.ApiClient;
import com.drasato.sq.utils.CommonUtils;
import com.drasato.sq.utils.CustomDialog;
import com.youth.banner.WeakHandler;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class TiXianActivity extends BaseActivity
{

    @Bind(R.id.tixian_zhifubao_text)
    TextView tixian_zhifubao_text;//支付宝账号
    @Bind(R.id.tixian_name_text)
    TextView tixian_name_text;//真实姓名
    @Bind(R.id.tixian_mobile_text)
    TextView tixian_mobile_text;
    @Bind(R.id.tixain_all_moneye_text)
    TextView tixain_all_moneye_text;
    @Bind(R.id.tixian_input_edit)
    EditText tixian_input_edit;
    @Bind(R.id.tixian_all_withdrawals)
    TextView tixian_all_withdrawals;//全部提现
    @Bind(R.id.tixian_msg)
    TextView tixian_msg;// 显示不能提现的提示信息
    @Bind(R.id.tixian_bt)
    TextView tixian_bt;//提现确定按钮
    @Bind(R.id.tixian_zhifubao_update)
    TextView tixian_zhifubao_update;//修改支付宝
   @Bind(R.id.search_back)
    LinearLayout search_back;
    /**
     * setBackResult returns this to the caller when it is not empty; when empty, the result carries
     * no data.
     */
    private CommonBean commonBean;
    public CustomDialog dialog;
    /**
     * Seconds left in the close countdown: each message 1 takes one away, and at zero the success
     * text appears and the timers stop.
     */
    private int countdown = 3;
  private  Timer timer;
    private   TimerTask timerTask;
    /**
     * Each message is ignored once isActivityGone reports the screen is gone, so no view is
     * touched after teardown; returning false leaves the message marked as not handled.
     */
    private WeakHandler handler = new WeakHandler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {

            if (!isActivityGone()) {
                switch (msg.what) {
                    case 1:


                        countdown--;
                        if (countdown <= 0) {
                            tixian_bt.setText("提现成功");

                            tixian_msg.setText("提现之后将在三个工作日内到账");

                            if(timerTask!=null){
                                timerTask.cancel();
                            }
                            if(timer!=null){
                                timer.cancel();
                            }
                        } else {
                            // With countdown going from 3 to 2, the button reads "将在(2s)后关闭".
                            String s = "将在(" + countdown + "s)后关闭";

                            tixian_bt.setText(s);

                        }

                        break;
                }
            }
            return false;

        }
    });
    @Override
    protected int getLayoutId() {
        return R.layout.activity_tixian;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
    }

    /**
     * Set just before a request is sent and cleared in onError or handleResult, but only while the
     * activity is still alive.
     */
    private boolean submitting = false;

    /**
     * 初始化
     */
    private void initViews()
    {
        // Name and Alipay number go first, then mobile and balance; listeners are attached last so
        // no click can arrive before the fields are filled.
        showAlipayAccount();
        tixian_mobile_text.setText(BaseApplication.currentUser.getMobile());
        DecimalFormat format = new DecimalFormat("0.00");
        // A zero balance is written as "0.00" directly; any other value is rounded to two places,
        // so 12.5 becomes "12.50 元".
        String str=(BaseApplication.currentUser.getMoney()==0?"0.00":format.format(BaseApplication.currentUser.getMoney()))+ " 元";
        tixain_all_moneye_text.setText(str);
        bindListeners();

    }

    /**
     * 设置所有相关控件的事件监听
     */
    private void  bindListeners()
    {
        //修改支付宝
        tixian_zhifubao_update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(TiXianActivity.this,UpdateAlipaynoActivity.class);
                startActivityForResult(intent, IntentKeys.REQUEST_UPDATE_ALIPAYNO);
            }
        });
        //返回按钮
        search_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            { setBackResult();
                finish();


         }
        });
        //输入框监听
        tixian_input_edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The background only shows whether any text is present, not whether the amount is
                // valid; validity is checked in the dialog.
                if(s.length()>0)
                {
                    tixian_bt.setBackgroundResource(R.drawable.bg_bind_send);
                }else{
                    tixian_bt.setBackgroundResource(R.drawable.bg_bind_send_gray);
                }
                // Clears any earlier error as soon as the amount is edited.
                tixian_msg.setText("");

            }
        });
        //全部提现按钮
        tixian_all_withdrawals.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(BaseApplication.currentUser.getMoney()>0.00f){

                    // The int cast drops the fraction, so a balance of 12.75 fills in "12" and the
                    // cents stay in the account.
                    int a=(int)BaseApplication.currentUser.getMoney();

                    String str=String.valueOf(a);
                    tixian_input_edit.setText(str);
                    tixian_input_edit.setSelection(str.length());
                    tixian_bt.setBackgroundResource(R.drawable.bg_bind_send);
                }else
                {tixian_msg.setText("余额不足，无法提现哦!");
                }

            }
        });
        //提现按钮
        tixian_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is built once and reused; its positive button reads the input at
                // click time, so later edits are still picked up.
                if (dialog == null) {
                    CustomDialog.CustomDialogBuilder customBuilder = new CustomDialog.CustomDialogBuilder(TiXianActivity.this);    //new一个自定义的Dialog
                    customBuilder.setTitle("提现确认");
                    customBuilder.setMessage("确认本次提现操作？");
                    customBuilder.setPositiveButton("确定提现",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            tixian_msg.setText("");
                                            try {
                                                // Empty or non-numeric input makes parseFloat throw,
                                                // and the catch below shows the prompt to enter a
                                                // valid amount.
                                                float money = Float.parseFloat(tixian_input_edit.getText().toString());

                                             // Checks run in order: over balance, then zero or
                                             // less, then under 5. With a balance of 10, typing 3
                                             // gives the 5-yuan minimum message and 20 gives the
                                             // insufficient-balance message.
                                             if(money>BaseApplication.currentUser.getMoney()){/** 余额不足 */
                                                    tixian_msg.setText("余额不足，无法提现哦!");

                                                }
                                                else if(money<=0.0f)
                                                {tixian_msg.setText("提现金额不能少于等于0");
                                                }
                                                else if(money<5.0f&&money>0.0f){
                                                 tixian_msg.setText("提现金额至少为5元");
                                                }
                                                else{
                                                 withdraw(money);

                                                }
                                            } catch (Exception e) {
                                                tixian_msg.setText("请先输入正确提现金额");
                                            }

                                        }
                                    });
                    customBuilder.setNegativeButton("取消提现",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    dialog.dismiss();

                                }
                            });
                    dialog = customBuilder.create();
                }
                dialog.setCancelable(false);
                dialog.show();
            }
        });
    }

    /**
     * 提现
     * @param money_value
     */
    private void withdraw(final float money_value)
    {
        // The amount is rounded to two places, so 7.5 is sent as "7.50"; the same string goes into
        // the signed map and into the request call.
        final DecimalFormat difhd=new DecimalFormat("0.00");
        final String sender= difhd.format(money_value);

        // A tap while a request is in flight does nothing at all.
        if (!submitting)
        {
            // This check runs before submitting is set, so a missing Alipay account shows the
            // message without locking the button.
            if(CommonUtils.isEmpty(BaseApplication.currentUser.getAlipayno()))
            {
                tixian_msg.setText("请先绑定提现支付宝");
                return;
            }
            submitting = true;
            tixian_bt.setText("提现中...");
            if (CommonUtils.isEmpty(BaseApplication.currentUser)) {
                String s = CommonUtils.getChannel(this);
                BaseApplication.currentUser = new User(s);
            }
            String utoken;
            if (CommonUtils.isEmpty(BaseApplication.currentUser.token)) {
                utoken = "";
            } else
                utoken = BaseApplication.currentUser.token;

            // Unix time in whole seconds, sent as a string.
            String time = "" + (System.currentTimeMillis() / 1000L);

            Map<String, Object> params = new HashMap<>();
            params.put("time", time);
            params.put("utoken", utoken);
            params.put("money", sender);
            params.put("alipayno", BaseApplication.currentUser.getAlipayno());

            // The sign covers exactly these four entries; request receives the same values one by
            // one, so any change to a parameter must be made in both places.
            String sign = CommonUtils.getSign(params);


            ApiClient.getInstance().request(new ResultSubscriber() {


                @Override
                public void onCompleted() {

                }

                @Override
                public void onError(Throwable e) {
                    // Only the button and flag are reset; no error text is shown.
                    if (!isActivityGone()) {
                        submitting = false;
                        tixian_bt.setText("提现");
                    }
                }

                @Override
                public void onNext(Object o) {
                    handleResult((String) o);
                }

                public void handleResult(String response) {
                    if (!isActivityGone()) {
                        // Whatever the code, msg is shown. Code 0 only restores the button, and
                        // code 1 also lowers the balance. Any other code clears submitting and
                        // restores the button as well.
                        ResultData resultData = new Gson().fromJson(response, ResultData.class);
                        tixian_msg.setText(resultData.msg);
                        if (resultData.code == 0) {
                            tixian_bt.setText("提现");
                        } else if (resultData.code == 1) {
                            // Using Float.toString values in BigDecimal avoids binary float error:
                            // 10.3 minus 5.1 gives exactly 5.2, where float subtraction can give
                            // 5.2000003.
                            BigDecimal bt = new BigDecimal(Float.toString(BaseApplication.currentUser.getMoney()));
                            float v = bt.subtract(new BigDecimal(Float.toString(money_value))).floatValue();
                            User user = BaseApplication.currentUser;
                            // Only the in-memory shared user is changed here, so other screens
                            // reading currentUser see the new balance.
                            user.setMoney(v);
                            String gg = v == 0 ? "0.00" : difhd.format(v);
                            tixain_all_moneye_text.setText(gg + " 元");
                            tixian_bt.setText("提现");
                            // The me tab's RESULT_TIXIAN_SUCCESS, however the screen is left.
                            setBackResult();
                        }

                        tixian_bt.setText("提现");
                        submitting = false;
                    }
                }
            }, utoken, time, sign,sender,BaseApplication.currentUser.getAlipayno());
        }

    }

 /**
  * Called at start-up and again after the Alipay account is changed, so these two fields always
  * reflect the current user.
  */
 private  void  showAlipayAccount(){

         //显示真实姓名和支付宝账号

         tixian_zhifubao_text.setText(BaseApplication.currentUser.getAlipayno());
         tixian_name_text.setText(BaseApplication.currentUser.getRealname());

     }

    //设置返回结果

    public void setBackResult() {
        if (CommonUtils.isEmpty(commonBean)) {
            // The result is set before finish in the back handler, so the caller always gets
            // RESULT_BACK.
            setResult(IntentKeys.RESULT_BACK);
        } else {
            Intent intent = new Intent();
            intent.putExtra(IntentKeys.EXTRA_COMMON_BEAN, commonBean);
            setResult(IntentKeys.RESULT_BACK, intent);
        }
    }

    /**处理修改支付宝的回调请求**/
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        /**修改支付宝*/
        if (requestCode == IntentKeys.REQUEST_UPDATE_ALIPAYNO && resultCode == IntentKeys.RESULT_UPDATE_ALIPAYNO) {
  showAlipayAccount();

        }
    }



}
