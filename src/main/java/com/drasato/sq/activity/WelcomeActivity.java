/*
 * Runs the launch screen. Before super.onCreate it adjusts the status bar, then branches on
 * network flags: a proxy or a missing connection shows an alert, and otherwise the
 * privacy-agreement check runs. Acceptance is stored as a boolean in "share" preferences, and once
 * it is set, enterAppDelayed moves to the main screen after 600 ms. The skip button, banner pages,
 * banner clicks and timers all end in goToMain, whose mainIntent guard starts the main screen at
 * most once. onNetworkRestored repeats the agreement check.
 */
package com.drasato.sq.activity;

import subscriber.ResultSubscriber;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.LeadingMarginSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import butterknife.Bind;

import com.google.gson.Gson;
import com.drasato.sq.R;
import com.drasato.sq.base.BaseApplication;
import com.drasato.sq.base.BaseNormalActivity;
import com.drasato.sq.base.BaseWebActivity;
import com.drasato.sq.bean.initDatas;
import com.drasato.sq.callback.SimpleCallback;
import com.drasato.sq.utils.AgreementDialog;
import com.drasato.sq.utils.ApiClient;
import com.drasato.sq.utils.AppDialog;
import com.drasato.sq.utils.CommonUtils;
import com.drasato.sq.utils.NetworkUtils;
import com.drasato.sq.utils.PrefsHelper;
import com.drasato.sq.utils.banner.BannerImageLoader;
import com.youth.banner.Banner;
import com.youth.banner.Transformer;
import com.youth.banner.WeakHandler;
import com.youth.banner.listener.OnBannerListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WelcomeActivity extends BaseNormalActivity {

    @Bind(R.id.button)
    Button btn;
    @Bind(R.id.banner)
    Banner banner;
    @Bind(R.id.first_view)
    ImageView first_vew;


    /**
     * Stays null until goToMain first runs; after that it marks that the main screen has already
     * been started.
     */
    private Intent mainIntent = null;

    private WeakHandler handler = new WeakHandler();

    /**
     * Created lazily with the name "share" by whichever of isAgreementAccepted, the agree button
     * or parseInitData runs first; all of them read or write the isOpenAgreement key.
     */
    private PrefsHelper prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Only below API 28: on 21 and up the status bar is made transparent and the layout
        // fullscreen and stable; on 19 and 20 the translucent-status flag is used instead; older
        // versions get neither.
        if (Build.VERSION.SDK_INT < 28) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().setStatusBarColor(Color.TRANSPARENT);
                getWindow().getDecorView().setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_FULLSCREEN
                                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                        WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }
        }
        super.onCreate(savedInstanceState);

        // The proxy check comes first, so with a proxy the proxy alert shows even when connected;
        // the agreement flow starts only when neither alert applies.
        if (NetworkUtils.proxyEnabled) {
            showNetworkAlert("网络异常", "为了您的支付安全，本软件不支持代理方式上网，请用正常方式连接网络.", "设置网络", "退出");
        } else if (!NetworkUtils.connected) {
            showNetworkAlert("无网络", "亲，未检测到网络，请检查网络设置。", "设置网络", "退出");
        } else {
            showPrivacyOrStart();
        }
        // The listener needs btn bound by the time super.onCreate returns. The skip button stops
        // the banner's auto-play before leaving through goToMain.
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (banner != null) {
                    banner.releaseBanner();
                }
                goToMain();
            }
        });
    }


    /**
     * Requests init data, copies any non-empty parts into BaseApplication's shared config and may
     * show an agreement dialog; callback.onDone runs on error or when that dialog is dismissed,
     * and onCompleted does nothing.
     */
    private void loadInitData(final SimpleCallback callback) {
        ApiClient.getInstance().request4(new ResultSubscriber() {
            @Override
            public void onNext(Object s) {
                // The emitted item is cast to String, so any other type throws ClassCastException
                // here.
                parseInitData((String) s);
            }

            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                if (callback != null) {
                    callback.onDone();
                }
            }

            public void parseInitData(String json) {
                // If the page is already gone, nothing is applied, no dialog is shown and the
                // callback is not called.
                if (!isPageDestroyed()) {
                    initDatas data = new Gson().fromJson(json, initDatas.class);
                    // Each field replaces the shared value only when non-empty per
                    // CommonUtils.isNotEmpty, so an empty field keeps whatever was stored before;
                    // deApps runs right after a new abramApi is stored.
                    if (CommonUtils.isNotEmpty(data.abramapi)) {
                        BaseApplication.abramApi = data.abramapi;
                        BaseApplication.abramApi.deApps();
                    }
                    if (CommonUtils.isNotEmpty(data.fanlirate)) {
                        BaseApplication.fanliRateConfig = data.fanlirate;
                    }
                    if (CommonUtils.isNotEmpty(data.hongbao)) {
                        BaseApplication.hongbaoConfig = data.hongbao;
                    }
                    if (CommonUtils.isNotEmpty(data.tabs)) {
                        BaseApplication.tabsConfig = data.tabs;
                    }
                    // 显示隐私协议
                    if (BaseApplication.abramApi.show_privacy) {
                        if (prefs == null) {
                            prefs = PrefsHelper.getInstance("share", WelcomeActivity.this);
                        }
                        // The flag is written before the dialog is shown, so later launches skip
                        // the agreement dialog in showPrivacyOrStart even if this one is never
                        // answered.
                        prefs.putBoolean("isOpenAgreement", true);
                        final String TipInfo = "首先感谢您信任并使用『省钱』\r\n我们的使命是:花的最少，买的更好！我们一直努力为您提供精准的推荐，利用机器不断学习挖掘高性价比的商品。让你花更少的钱，买更好的东西。"
                                + "在您注册『省钱』的过程中，您需要完成平台的" + "《用户隐私使用协议》(点击查看)" + "。请您务必审阅协议的全部条款。\r\n"
                                + "『省钱』在此特别提醒，我们不会泄露您的隐私和信息。您在使用过程中我们仅会使用到您的淘宝账号名称头像等信息，作为用户注册的默认信息。";
                        // 协议链接在提示文字中的位置
                        int linkStart = TipInfo.indexOf("《用户隐私使用协议》(点击查看)");
                        int linkEnd = linkStart + "《用户隐私使用协议》(点击查看)".length();
                        final SpannableStringBuilder builder = new SpannableStringBuilder();
                        builder.append(TipInfo);
                        builder.setSpan(new ClickableSpan() {
                            @Override
                            public void onClick(View view) {
                                Intent in = new Intent(WelcomeActivity.this, BaseWebActivity.class);
                                in.putExtra("url", "https://wap.app.example/html/yinsi.html");
                                startActivity(in);
                            }
                        }, linkStart, linkEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        // 设置行首缩进
                        builder.setSpan(new LeadingMarginSpan.Standard(50, 0), 0, TipInfo.length(),
                                Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                        // 取消下划线
                        builder.setSpan(new NoUnderlineSpan(), 0, TipInfo.length(),
                                Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                        // 设置文本颜色
                        builder.setSpan(new ForegroundColorSpan(Color.parseColor("#595959")), 0, TipInfo.length(),
                                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        // 设置链接文本颜色
                        builder.setSpan(new ForegroundColorSpan(Color.parseColor("#0000FF")), linkStart, linkEnd,
                                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        // Unlike the startup dialog, this one has only an agree button, so it
                        // cannot end the activity.
                        AppDialog dialog = new AgreementDialog.AgreementDialogBuilder(WelcomeActivity.this).setTitle("淘宝天猫官方合作伙伴").setMessage(builder)
                                .setPositiveButton("同意协议", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // 同意用户注册协议
                                        dialog.dismiss();
                                    }
                                }).create();
                        // The callback hangs on dismissal, not on the button, so any way the
                        // dialog closes lets the caller continue.
                        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                if (callback != null) {
                                    callback.onDone();
                                }
                            }
                        });
                        // Not cancelable, so back presses and outside touches leave it open until
                        // the agree button dismisses it.
                        dialog.setCancelable(false);
                        dialog.show();
                    }
                }
            }
        });
    }


    @Override
    protected int getLayoutId() {
        return R.layout.activity_welcome;
    }

    /**
     * 网络异常，显示信息
     */
    protected void showNetworkError(String title, String message) {
        // Non-cancelable, so the dialog stays until code dismisses it.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        // Inflated with no parent because the dialog's builder supplies the container through
        // setView.
        View contentView = LayoutInflater.from(this).inflate(R.layout.dialog_iswifiproxy_layout, null);
        builder.setView(contentView);
        AlertDialog dialog = builder.create();
        dialog.show();
    }


    /**
     * With the flag unset, shows the agreement dialog: declining finishes the activity, agreeing
     * stores the flag and continues to enterAppDelayed. With the flag already set, goes straight
     * to enterAppDelayed.
     */
    private void showPrivacyOrStart() {
        // 之前未显示过隐私协议
        if (!isAgreementAccepted()) {
            final String TipInfo = "首先感谢您信任并使用『省钱』\r\n我们的使命是:花的最少，买的更好！我们一直努力为您提供精准的推荐，利用机器不断学习挖掘高性价比的商品。让你花更少的钱，买更好的东西。"
                    + "在您注册『省钱』的过程中，您需要完成平台的" + "《用户隐私使用协议》(点击查看)" + "。请您务必审阅协议的全部条款。\r\n"
                    + "『省钱』在此特别提醒，我们不会泄露您的隐私和信息。您在使用过程中我们仅会使用到您的淘宝账号名称头像等信息，作为用户注册的默认信息。";
            // 协议链接在提示文字中的位置
            int linkStart = TipInfo.indexOf("《用户隐私使用协议》(点击查看)");
            // The link range comes from searching the text for the agreement marker, so the two
            // literals must match exactly. The marker is 16 characters long, so the span covers
            // linkStart up to linkStart + 16, with the end excluded.
            int linkEnd = linkStart + "《用户隐私使用协议》(点击查看)".length();
            final SpannableStringBuilder builder = new SpannableStringBuilder();
            builder.append(TipInfo);
            // Tapping the marker opens BaseWebActivity with the agreement page passed under the
            // "url" extra.
            builder.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View view) {
                    Intent in = new Intent(WelcomeActivity.this, BaseWebActivity.class);
                    in.putExtra("url", "https://wap.app.example/html/yinsi.html");
                    startActivity(in);
                }
            }, linkStart, linkEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // 设置行首缩进
            builder.setSpan(new LeadingMarginSpan.Standard(50, 0), 0, TipInfo.length(),
                    Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            // 取消下划线
            builder.setSpan(new NoUnderlineSpan(), 0, TipInfo.length(),
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            // 设置文本颜色
            builder.setSpan(new ForegroundColorSpan(Color.parseColor("#595959")), 0, TipInfo.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // 设置链接文本颜色
            builder.setSpan(new ForegroundColorSpan(Color.parseColor("#0000FF")), linkStart, linkEnd,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            AppDialog dialog = new AgreementDialog.AgreementDialogBuilder(WelcomeActivity.this).setTitle("淘宝天猫官方合作伙伴").setMessage(builder)
                    .setNegativeButton("残忍拒绝", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // Declining closes the welcome screen without ever reaching the main
                            // screen.
                            finish();
                        }
                    }).setPositiveButton("同意协议", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // 同意用户注册协议
                            if (prefs == null) {
                                prefs = PrefsHelper.getInstance("share", WelcomeActivity.this);
                            }
                            // Stored before dismissing and continuing, so the next launch takes
                            // the else branch and skips the dialog.
                            prefs.putBoolean("isOpenAgreement", true);
                            dialog.dismiss();
                            enterAppDelayed();
                        }
                    }).create();
            dialog.setCancelable(false);
            dialog.show();
        } else {
            enterAppDelayed();
        }
    }


    private void enterAppDelayed() {
        try {
            // Any exception from deApps is swallowed so that the delayed navigation below is still
            // scheduled.
            if (BaseApplication.abramApi != null) {
                BaseApplication.abramApi.deApps();
            }
        } catch (Exception ignored) {

        }
        // 延迟600毫秒进入主页
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // If the activity finished within the 600 ms, for example through the skip button,
                // the runnable does nothing.
                if (!isPageDestroyed()) {
                    goToMain();
                }
            }
        }, 600);
    }

    /**
     * 上一次是否关闭显示隐私协议
     *
     * @return If true, not show agreement window, otherwise, show window.
     */
    private boolean isAgreementAccepted() {
        if (prefs == null) {
            // The default of false means a fresh install reports the agreement as not accepted, so
            // the dialog is shown.
            prefs = PrefsHelper.getInstance("share", WelcomeActivity.this);
        }
        return prefs.getBoolean("isOpenAgreement", false);
    }

    @Override
    protected void onNetworkRestored() {
        super.onNetworkRestored();
        showPrivacyOrStart();
    }


    /**
     * Turns a {data:{list:[...]}} response into one map per item, with strings for most fields and
     * doubles for the two prices. A missing key or wrong type throws JSONException, which is
     * printed and stops the loop, so the list holds only the items read before it, possibly none.
     */
    private ArrayList<Map<String, Object>> parseGoodsList(String json) {
        ArrayList<Map<String, Object>> list = new ArrayList<>();
        try {
            JSONObject result = new JSONObject(json);
            JSONObject data = result.getJSONObject("data");
            JSONArray ja = data.getJSONArray("list");
            for (int i = 0; i < ja.length(); i++) {
                JSONObject item = ja.getJSONObject(i);
                Map<String, Object> g = new HashMap<>();
                g.put("goods_id", item.getString("goods_id"));
                g.put("goods_pic", item.getString("goods_pic"));
                g.put("goods_title", item.getString("goods_title"));
                g.put("goods_short_title", item.getString("goods_short_title"));
                g.put("goods_cat", item.getString("goods_cat"));
                g.put("goods_price", item.getDouble("goods_price"));
                g.put("goods_sales", item.getString("goods_sales"));
                g.put("goods_introduce", item.getString("goods_introduce"));
                g.put("seller_id", item.getString("seller_id"));
                g.put("coupon_id", item.getString("coupon_id"));
                g.put("coupon_price", item.getDouble("coupon_price"));
                list.add(g);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }


    /**
     * Returns true on the first call ever and at once commits false synchronously, so every later
     * call returns false.
     */
    private boolean isFirstRun() {
        boolean isFirstRun = true;
        SharedPreferences sp = getSharedPreferences("share", Activity.MODE_PRIVATE);
        isFirstRun = sp.getBoolean("isFirstRun", true);
        SharedPreferences.Editor editor = sp.edit(); //获取编辑器
        if (isFirstRun) {
            editor.putBoolean("isFirstRun", false);
            editor.commit(); //提交修改
        }
        return isFirstRun;
    }

    private void goToMain() {
        // The first call creates the intent, starts MainActivity and finishes; later calls from
        // the button, banner or timers do nothing, so MainActivity starts once.
        if (mainIntent == null) {
            mainIntent = new Intent(this, MainActivity.class);
            startActivity(mainIntent);
            finish();
        }
    }

    /**
     * Extends UnderlineSpan but turns the underline off and sets the text color to the paint's
     * linkColor.
     */
    class NoUnderlineSpan extends UnderlineSpan {
        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(ds.linkColor);
            ds.setUnderlineText(false);
        }
    }

    /**
     * Fills the banner with four image URLs, a 5 s auto-advance and the Stack transition, then
     * listens for page changes and clicks before starting it.
     */
    protected void registerNetworkCallback() {
        List<String> imageUrls = new ArrayList<>();
        imageUrls.add("https://img.alicdn.com/imgextra/i4/48827871/TB2I2hdlTtYBeNjy1XdXXXXyVXa_!!48827871.gif");
        imageUrls.add("https://img.alicdn.com/imgextra/i3/48827871/TB2ER7Rc8smBKNjSZFFXXcT9VXa_!!48827871.gif");
        imageUrls.add("https://img.alicdn.com/imgextra/i1/48827871/TB2BfpDdamWBuNkHFJHXXaatVXa_!!48827871.gif");
        imageUrls.add("https://img.alicdn.com/imgextra/i1/48827871/TB2AFHTc9YTBKNjSZKbXXXJ8pXa_!!48827871.gif");
        banner.setImages(imageUrls);
        banner.setImageLoader(new BannerImageLoader());
        banner.setDelayTime(5000);
        banner.setBannerAnimation(Transformer.Stack);
        banner.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                if (WelcomeActivity.this != null) {
                    // With four URLs, size() - 1 is 3, so the page that shows the button is also
                    // the one that triggers leaving below.
                    if (position == imageUrls.size() - 1) {
                        btn.setVisibility(View.VISIBLE);
                    } else {
                        btn.setVisibility(View.GONE);
                    }
                    // 做去主页的操作
                    if (position == 3) {
                        // 3,000,000 ms is 50 minutes, which keeps the banner from advancing again
                        // before the 2 s timer below fires.
                        banner.setDelayTime(3000000);
                        // After 2000 ms the banner is released and goToMain runs; if the button
                        // already left, the mainIntent guard turns this into a no-op.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                banner.releaseBanner();
                                goToMain();
                            }
                        }, 2000);
                    } else if (position == 1) {
                        // Page 0 waits the initial 5 s; from page 1 on, pages advance every 2 s
                        // until page 3 is reached.
                        banner.setDelayTime(2000);
                    }

                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        banner.setOnBannerListener(new OnBannerListener() {
            @Override
            public void OnBannerClick(int position) {

                // Only a click on the last page leaves right away; clicks on pages 0 to 2 are
                // ignored.
                if (position == 3) {
                    // banner启动新页面
                    if (banner != null) {
                        banner.releaseBanner();
                    }
                    goToMain();
                }
            }
        });
        // Called last so the images, loader, timing and listeners are all in place before playback
        // begins.
        banner.start();
    }
}
