/*
 * Sets up process-wide state at app start. It publishes itself as instance, initializes the
 * utility and network helpers, and restores the saved user or creates a fresh one for the current
 * channel. It starts the Alibaba trade SDK only when a stored flag says the main activity is
 * running, then requests remote configuration, whose non-empty sections land in public static
 * fields that other code reads. LoadResThread starts LoadResActivity and, through a Messenger,
 * wakes a thread waiting on multiDexLock.
 */
package com.drasato.sq.base;

import rx.Subscriber;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.support.multidex.MultiDex;

import com.ali.auth.third.core.model.Session;
import com.alibaba.baichuan.android.trade.AlibcTradeSDK;
import com.alibaba.baichuan.android.trade.callback.AlibcTradeInitCallback;
import com.alibaba.baichuan.trade.biz.login.AlibcLogin;
import com.google.gson.Gson;
import com.drasato.sq.activity.LoadResActivity;
import com.drasato.sq.bean.AbramApi;
import com.drasato.sq.bean.AppInfo;
import com.drasato.sq.bean.User;
import com.drasato.sq.bean.initDatas;
import com.drasato.sq.utils.ApiClient;
import com.drasato.sq.utils.CommonUtils;
import com.drasato.sq.utils.NetworkUtils;
import com.drasato.sq.utils.PrefsHelper;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;
import com.umeng.socialize.PlatformConfig;

import java.util.HashMap;
import java.util.Map;

/**
 * 应用全局 Application
 */
public class BaseApplication extends Application {

    // ==================== 配置相关 ====================
    public static initDatas.fanliRate fanliRateConfig = null;
    /**
     * These config sections stay null until handleRemoteConfig receives a response containing
     * them.
     */
    public static initDatas.everyBean hongbaoConfig = null;
    public static initDatas.Tabs tabsConfig = null;

    // ==================== 用户相关 ====================
    public static User currentUser = null;
    /**
     * Set only after the trade SDK initializes and reports a logged-in user; otherwise it keeps
     * its previous value.
     */
    public static Session aliSession = null;

    // ==================== App 信息 ====================
    public static BaseApplication instance = null;
    public static AbramApi abramApi = null;
    public static Map<String, AppInfo> appInfoMap = new HashMap<>();
    public static AppInfo currentAppInfo = null;

    // ==================== 状态标记 ====================
    public static int launchState = 0;
    /** The encoded list of installed apps that raised the rank (sent as "apps" with it). */
    public static String appsCode = null;
    /** Set when the detail screen changes the favourites; the favourites tab reloads once and clears it. */
    public static boolean pushInitDone = false;
    public static String user_status = "no";
    public static int pendingCount = 0;

    // ==================== 初始化状态 ====================
    public static int retryCount = 0;
    public static boolean isTradeInitReady = false;
    public static boolean isPushInitReady = false;
    public static boolean appPush = false;
    /** Whether the Meituan app is installed: MeiTuanActivity sets it when it opens and picks app or web links by it. */
    public static boolean meituanInstalled = false;

    /** 第一次启动标记 Key */
    private static final String FIRST_LAUNCH_KEY = "first_launch";
    /**
     * A zero-length array used only as a monitor: LoadResThread's handler calls notify on it when
     * LoadResActivity answers, waking one waiting thread.
     */
    private static final byte[] multiDexLock = new byte[0];

    /**
     * Created on first use by onCreate or isMainActivityRunning and reused afterwards.
     */
    private PrefsHelper prefs;
    private int mInitCount = 0;

    // ==================== Multi-Dex 支持 ====================

    @Override
    protected void attachBaseContext(Context base) {
        // Below API 21 the runtime loads only the primary dex file, so MultiDex.install must run
        // here before other classes load; newer versions load all dex files natively.
        super.attachBaseContext(base);

        // API 21 以下需手动安装 MultiDex
        if (Build.VERSION.SDK_INT < 21) {
            MultiDex.install(this);
        }
    }

    /**
     * 判断是否是异步启动进程
     */
    public boolean isAsyncLaunchProcess() {
        // The name is matched as a substring, and a null name counts as not the async process.
        String curProcessName = CommonUtils.getProcessName(this);
        return curProcessName != null && curProcessName.contains(":async_launch");
    }

    /**
     * 判断是否是第一次启动
     * @param context 应用上下文
     * @return true - 第一次启动；false - 非第一次启动
     */
    private boolean isFirstLaunch(Context context) {
        // Reads a separate "multidex" store; an absent key defaults to true, so each launch counts
        // as first until LoadResThread's handler writes false.
        return PrefsHelper.getInstance("multidex", context).getBoolean(FIRST_LAUNCH_KEY, true);
    }

    // ==================== 应用初始化 ====================

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned first so code run during the rest of startup can reach the application through
        // the static field.
        instance = this;

        CommonUtils.init(this);

        // prepare runs before init; any exception is swallowed so startup continues without
        // network setup.
        try {
            NetworkUtils.prepare(this);
            NetworkUtils.init(this);
        } catch (Exception ignored) {}

        // 读取已保存的用户信息
        try {
            if (prefs == null) {
                prefs = PrefsHelper.getInstance("share", this);
            }

            // An empty string means nothing is stored. In that case, and when the JSON fails to
            // parse or yields an empty value, a new User for the current channel is created, so
            // currentUser is set unless reading preferences or the channel fails.
            String userInfo = prefs.getString("abram_user", "");
            String currAppId = CommonUtils.getChannel(this);

            if (!"".equals(userInfo)) {
                try {
                    currentUser = CommonUtils.fromJson(userInfo, User.class);
                    if (!CommonUtils.isNotEmpty(currentUser)) {
                        currentUser = new User(currAppId);
                    }
                } catch (Exception e) {
                    currentUser = new User(currAppId);
                }
            } else {
                currentUser = new User(currAppId);
            }

            // A restored user saved without a channel takes the current one.
            if (CommonUtils.isEmpty(currentUser.channel)) {
                currentUser.channel = currAppId;
            }
        } catch (Exception ignored) {}

        // 判断是否主 Activity 在运行，需要初始化百川sdk
        if (isMainActivityRunning()) {
            initAliSdk();
        }

        // 异步获取配置
        try {
            fetchConfig();
        } catch (Exception ignored) {}

    }

    /**
     * 检查主 Activity 是否在运行
     */
    private boolean isMainActivityRunning() {
        if (prefs == null) {
            prefs = PrefsHelper.getInstance("share", this);
        }
        return prefs.getBoolean("isMainActivtyRun", false);
    }

    // ==================== 阿里百川 SDK ====================

    /**
     * 初始化阿里百川 SDK
     */
    public void initAliSdk() {

        try {
            // Initialization is retried once after the first failure, and a second failure is
            // ignored. On either success the session is stored only if a user is already logged
            // in.
            AlibcTradeSDK.asyncInit(this, new AlibcTradeInitCallback() {
                @Override
                public void onSuccess() {
                    AlibcLogin alibcLogin = AlibcLogin.getInstance();
                    if (alibcLogin.isLogin()) {
                        aliSession = alibcLogin.getSession();
                    }
                }

                @Override
                public void onFailure(int code, String msg) {
                    // 失败后重试一次
                    AlibcTradeSDK.asyncInit(BaseApplication.this, new AlibcTradeInitCallback() {
                        @Override
                        public void onSuccess() {
                            AlibcLogin alibcLogin = AlibcLogin.getInstance();
                            if (alibcLogin.isLogin()) {
                                aliSession = alibcLogin.getSession();
                            }
                        }

                        @Override
                        public void onFailure(int code, String msg) {
                        }
                    });
                }
            });
        } catch (Exception ignored) {}
    }

    // ==================== 友盟推送 ====================

    /**
     * 初始化友盟统计、推送与分享平台
     */
    public void initUmeng() {
        // Sets up analytics, registers for push with empty result callbacks, marks app start and
        // turns off automatic per-activity duration tracking. It then sets the WeChat and QQ share
        // credentials. Any exception silently skips the remaining steps.
        try {
            UMConfigure.init(this, UMConfigure.DEVICE_TYPE_PHONE, "YOUR_UMENG_APP_KEY");

            PushAgent mPushAgent = PushAgent.getInstance(this);
            //注册推送服务
            mPushAgent.register(new IUmengRegisterCallback() {

                @Override
                public void onSuccess(String deviceToken) {
                }

                @Override
                public void onFailure(String s, String s1) {

                }
            });

            mPushAgent.onAppStart();
            MobclickAgent.openActivityDurationTrack(false);

            PlatformConfig.setWeixin("YOUR_WEIXIN_APP_ID", "YOUR_WEIXIN_APP_SECRET");
            PlatformConfig.setQQZone("YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
        } catch (Exception ignored) {}
    }

    /**
     * 处理远程配置
     */
    private void handleRemoteConfig(String json) {
        if (this == null) {
            return;
        }

        // Each section replaces its static field only when non-empty, so a response missing a
        // section keeps the earlier value.
        initDatas initDatas = new Gson().fromJson(json, initDatas.class);
        if (CommonUtils.isNotEmpty(initDatas.abramapi)) {
            abramApi = initDatas.abramapi;
        }
        if (CommonUtils.isNotEmpty(initDatas.fanlirate)) {
            fanliRateConfig = initDatas.fanlirate;
        }
        if (CommonUtils.isNotEmpty(initDatas.hongbao)) {
            hongbaoConfig = initDatas.hongbao;
        }
        if (CommonUtils.isNotEmpty(initDatas.tabs)) {
            tabsConfig = initDatas.tabs;
        }
    }

    /**
     * 异步获取配置
     */
    private void fetchConfig() {
        // The result is cast to String and parsed as JSON; errors are dropped, leaving the config
        // fields as they were.
        ApiClient.getInstance().request4(new Subscriber() {
            @Override
            public void onCompleted() {}

            @Override
            public void onError(Throwable e) {}

            @Override
            public void onNext(Object o) {
                handleRemoteConfig((String) o);
            }
        });
    }

    // ==================== 内置类 ====================

    /**
     * 加载资源线程（分包加载）
     */
    private static class LoadResThread extends Thread {
        /**
         * Runs its own Looper so the Handler it creates receives LoadResActivity's message on this
         * thread rather than on the main thread.
         */
        private Context appContext;
        private Context activityContext;
        private Handler handler;
        private Looper looper;

        public LoadResThread(Context appContext, Context activityContext) {
            this.appContext = appContext;
            this.activityContext = activityContext;
        }

        @Override
        public void run() {
            // prepare must come before the Handler is created, since the Handler binds to this
            // thread's Looper; loop then blocks until quitLooper is called.
            Looper.prepare();
            looper = Looper.myLooper();

            handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    // Wakes one waiter on multiDexLock, then records that the first launch is done
                    // so isFirstLaunch returns false afterwards.
                    synchronized (multiDexLock) {
                        multiDexLock.notify();
                    }
                    // 标记已非第一次启动
                    PrefsHelper.getInstance("multidex", appContext).putBoolean(FIRST_LAUNCH_KEY, false);
                }
            };

            Messenger messenger = new Messenger(handler);
            Intent intent = new Intent(activityContext, LoadResActivity.class);
            // Needed because the context passed in may not be an Activity, and starting an
            // activity from a non-Activity context requires a new task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The Messenger lets LoadResActivity send a message back to this thread's handler.
            intent.putExtra("MESSENGER", messenger);
            activityContext.startActivity(intent);

            Looper.loop();
        }

        public void quitLooper() {
            // looper stays null until run has reached Looper.myLooper, so an earlier call does
            // nothing.
            if (looper != null) {
                looper.quit();
            }
        }
    }
}
