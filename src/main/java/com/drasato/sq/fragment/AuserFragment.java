/*
 * Drives the user page: AlibcLogin state, invite code and grade icon, three earnings counters and
 * a server list. initViews wires listeners and starts loadUserInfo, which stores the response in
 * userEx and, when the user has a token, chains loadUserTabs. That call copies rank, code and
 * alipayno into the shared BaseApplication.currentUser, saves it and fills the counters. Becoming
 * visible runs refreshLoginState, which either shows userEx once or reloads it, steered by isGuest
 * and dataLoaded. Login runs from tb_login through showFanLiDialog; logout runs through
 * onTaobaoLogout or a web result into logout2, which resets the user and both flags.
 */
package com.drasato.sq.fragment;

import subscriber.ResultSubscriber;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;

import com.alibaba.baichuan.android.trade.AlibcTradeSDK;
import com.alibaba.baichuan.trade.biz.login.AlibcLogin;
import com.alibaba.baichuan.trade.biz.login.AlibcLoginCallback;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.google.gson.Gson;
import com.drasato.sq.R;
import com.drasato.sq.constant.IntentKeys;
import com.drasato.sq.activity.BindAlipaynoActivity;
import com.drasato.sq.activity.MainActivity;
import com.drasato.sq.activity.TiXianActivity;
import com.drasato.sq.adapter.UserRecylerAdapter;
import com.drasato.sq.base.BaseApplication;
import com.drasato.sq.base.BaseFragment;
import com.drasato.sq.base.BaseWebActivity;
import com.drasato.sq.bean.CommonBean;
import com.drasato.sq.bean.CuserEx;
import com.drasato.sq.bean.User;
import com.drasato.sq.bean.UserTabsBean;
import com.drasato.sq.callback.SimpleCallback;
import com.drasato.sq.layout.SwipeRefreshExLayout;
import com.drasato.sq.sys.CircleBorderTransformation;
import com.drasato.sq.sys.CircleImageView;
import com.drasato.sq.utils.ApiClient;
import com.drasato.sq.utils.CommonUtils;
import com.drasato.sq.utils.CustomDialog;
import com.drasato.sq.utils.ImageLoader;
import com.drasato.sq.utils.PrefsHelper;
import com.drasato.sq.utils.StatusBarUtils;
import com.drasato.sq.view.DrawableTextView;
import com.youth.banner.WeakHandler;

import java.util.HashMap;
import java.util.Map;

public class AuserFragment extends BaseFragment{

    @Bind(R.id.toolbar)
    Toolbar toolbar;

    @Bind(R.id.app_bar)
    AppBarLayout app_bar;

    @Bind(R.id.recyclerview)
    RecyclerView recyclerview;

    @Bind(R.id.tb_login)
    View tb_login;

    @Bind(R.id.login_name)
    TextView login_name;

    @Bind(R.id.login_icon)
    CircleImageView login_icon;

    @Bind(R.id.loading)
    LinearLayout loading;

    @Bind(R.id.user_swipe_refresh)
    SwipeRefreshExLayout user_swipe_refresh;

    @Bind(R.id.user_explain)
    DrawableTextView user_explain;

    @Bind(R.id.user_tixian)
    DrawableTextView user_tixian;

    @Bind(R.id.user_tab_tixian)
    TextView user_tab_tixian;
    @Bind(R.id.user_tab_tixian_text)
    TextView user_tab_tixian_text;
    @Bind(R.id.user_tab_unsettled)
    TextView user_tab_unsettled;
    @Bind(R.id.user_tab_unsettled_text)
    TextView user_tab_unsettled_text;
    @Bind(R.id.user_tab_settled)
    TextView user_tab_settled;
    @Bind(R.id.user_tab_settled_text)
    TextView user_tab_settled_text;


    @Bind(R.id.user_earn)
    LinearLayout user_earn;
    @Bind(R.id.user_invite)
    LinearLayout user_invite;
    @Bind(R.id.user_grade_icon)
    ImageView user_grade_icon;


    /**
     * Holds the last parsed user-info response. showUserList reads its result list, and
     * refreshLoginState treats null as not loaded yet, which is why logout2 clears it.
     */
    private CuserEx userEx;

    /**
     * Passed as the radius argument to every CircleBorderTransformation used for the avatar.
     */
    private int iconRadius = 6;

    /**
     * Runs the delayed SDK polls and the 500 ms pull-to-refresh delay; each posted runnable checks
     * isActivityGone before touching views.
     */
    private WeakHandler handler = new WeakHandler();

    /**
     * Counts the SDK polls in waitForTradeSdk; showLoginInfo sets it back to 0.
     */
    private int retryCount = 0;

    /**
     * App bar offset, in pixels, past which the toolbar appears; see the fade in onOffsetChanged.
     */
    private int collapseOffset = 130;

    /**
     * True when the user had no token at the last loadUserInfo call; logout2 also sets it.
     */
    private boolean isGuest = false;

    /**
     * Set when showUserList has run for the current userEx, so repeated visibility changes do not
     * redraw the list; logout2 clears it.
     */
    private boolean dataLoaded = false;// 标记数据是否已加载


    /**
     * fanLiDialog, logoutDialog and bindAlipayDialog are built on first use and then reused.
     * onActivityResult dismisses tipDialog, fanLiDialog and waitDialog after a login success, each
     * one only when it is non-null.
     */
    public CustomDialog tipDialog;
    /**
     * Opened lazily under the name "share" wherever it is first needed; it holds the
     * isClickOpenFanLi and isCutFanLi flags.
     */
    public PrefsHelper sharedPrefs;
    public CustomDialog fanLiDialog;
    public CustomDialog logoutDialog;
    public CustomDialog bindAlipayDialog;
    public CustomDialog waitDialog;

    /**
     * Last tabs response parsed by loadUserTabs.
     */
    private UserTabsBean tabsBean;
    /**
     * Created by the first showUserList call and reused; later calls only swap its items.
     */
    private UserRecylerAdapter adapter;


    @Override
    protected int getLayoutId() {
        return R.layout.fragment_auser_layout2;
    }


    /**
     * Sets up the listeners, then starts the first user-info load without a callback and shows
     * whatever invite code currentUser already holds. It then starts polling the trade SDK, so the
     * AlibcLogin name and avatar appear once the SDK is ready.
     */
    @Override
    protected void initViews(View rootView) {
        //设置appbar偏移 刷新开关
        app_bar.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // With collapseOffset at 130, the toolbar stays hidden until the bar has scrolled
                // more than 130 px up. Past that point its alpha is -(130+offset)/270, so it fades
                // in over the next 270 px. At offset -265 the alpha is 135/270 = 0.5, and from
                // -400 on it is fully opaque.
                if (verticalOffset >= -collapseOffset){
                    if (toolbar.getVisibility() != View.GONE){
                        toolbar.setVisibility(View.GONE);
                    }
                }else {
                    if (toolbar.getVisibility() != View.VISIBLE){
                        toolbar.setVisibility(View.VISIBLE);
                    }
                    if (collapseOffset+verticalOffset > -270){
                        float offset = (collapseOffset+verticalOffset)*1.0f;
                        float alphaV = -offset/270;
                        toolbar.setAlpha(alphaV);
                    } else {
                        toolbar.setAlpha(1f);
                    }
                }
                // Pull-to-refresh is enabled only at offset 0, the fully expanded bar; any scroll
                // upward disables it.
                if (verticalOffset >= 0){
                    user_swipe_refresh.setEnabled(true);
                }else {
                    user_swipe_refresh.setEnabled(false);
                }
            }
        });

        //加载用户信息
        loadUserInfo(null);

        //显示邀请码和等级
        showInviteCode();

        //复制
        rootView.findViewById(R.id.user_invite_bt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Copies the trimmed code only when both currentUser and its code are non-empty.
                // Both toasts sit 560 px below the top edge.
                if (CommonUtils.isNotEmpty(BaseApplication.currentUser)
                        && CommonUtils.isNotEmpty(BaseApplication.currentUser.getCode())) {
                    CommonUtils.copyToClipboard(getActivity(), BaseApplication.currentUser.getCode().trim());
                    Toast toast = Toast.makeText(getActivity(), "复制成功!", Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.TOP, 0, 560);
                    toast.show();
                }else {
                    Toast toast = Toast.makeText(getActivity(), "复制出错了~", Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.TOP, 0, 560);
                    toast.show();
                }
            }
        });

        //登录
        tb_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Init state 2 is the value also treated as "ready" by the poll in
                // waitForTradeSdk; any other value shows the init error toast and no
                // login.
                int state = AlibcTradeSDK.initState.state;
                if(state == 2){
                    showFanLiDialog();
                }else {
                    Toast.makeText(getActivity(), "初始化错误了..", Toast.LENGTH_SHORT).show();
                }
            }
        });

        //返利说明
        user_explain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), BaseWebActivity.class);
                intent.putExtra("url", "https://wap.cashback.example/jiaocheng/cashbackdes");
                intent.putExtra("title", "返利说明");
                startActivity(intent);
            }
        });

        //提现
        user_tixian.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Requires a token; without one, only a toast is shown. With a token but no
                // alipayno, the bind dialog appears. Otherwise TiXianActivity starts under
                // REQUEST_CODE_USER, and its RESULT_TIXIAN_SUCCESS is handled in onActivityResult.
                if(CommonUtils.isNotEmpty(BaseApplication.currentUser)
                        && CommonUtils.isNotEmpty(BaseApplication.currentUser.token)){
                    if(CommonUtils.isEmpty(BaseApplication.currentUser.getAlipayno())){
                        // Built once and shown again on later taps. setCancelable(false) leaves
                        // only its two buttons to close it.
                        if(bindAlipayDialog == null){
                            CustomDialog.CustomDialogBuilder builder = new CustomDialog.CustomDialogBuilder(getActivity());
                            builder.setTitle("绑定支付宝");
                            builder.setMessage("您还未绑定支付宝帐号！");
                            builder.setPositiveButton("立即绑定", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    Intent intent = new Intent(getActivity(), BindAlipaynoActivity.class);
                                    startActivity(intent);
                                }
                            });
                            builder.setNegativeButton("知道了", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            builder.setPositiveTextColor("#f74206");
                            builder.setPositiveBold(true);
                            bindAlipayDialog = builder.create();
                        }
                        bindAlipayDialog.setCancelable(false);
                        bindAlipayDialog.show();
                    }else {
                        Intent intent = new Intent(getActivity(), TiXianActivity.class);
                        startActivityForResult(intent, IntentKeys.REQUEST_CODE_USER);
                    }
                }else {
                    Toast mToast = Toast.makeText(getActivity(),"请先登录并开启返利后操作",Toast.LENGTH_LONG);
                    mToast.setGravity(Gravity.CENTER, 0, 0);
                    mToast.show();
                }
            }
        });

        //刷新
        user_swipe_refresh.setProgressViewOffset(true, 0, 220);
        user_swipe_refresh.setOnRefreshListener(new SwipeRefreshExLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Shows the list only after loadUserInfo succeeds, and waits a further 500 ms
                // before stopping the spinner. isActivityGone is checked again inside the runnable
                // because the fragment can go away during that delay. On a failed request, onError
                // stops the spinner and this callback never runs.
                loadUserInfo(new SimpleCallback() {
                    @Override
                    public void onDone() {
                        if(isActivityGone()) return;

                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if(isActivityGone()) return;

                                user_swipe_refresh.setRefreshing(false);
                                showUserList();
                            }
                        },500);
                    }
                });
            }
        });

        //分享赚钱
        user_earn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareHongbao();
            }
        });

        //等待百川SDK初始化完成后显示登录信息
        waitForTradeSdk();
    }

    // 每2秒检查一次百川SDK初始化状态，最多重试5次
    private void waitForTradeSdk() {
        if(this == null) return;
        // Each poll runs 2 s after it is scheduled and bumps retryCount. While the state is not 2,
        // it reschedules only while the count is below 5, so there are at most five checks, at 2,
        // 4, 6, 8 and 10 s. The first check that sees state 2 calls showLoginInfo instead.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(isActivityGone()) return;
                retryCount += 1;
                if(AlibcTradeSDK.initState.state != 2) {
                    if(retryCount < 5)
                        waitForTradeSdk();
                }else {
                    showLoginInfo();
                }
            }
        }, 2000);
    }

    /**
     * Needs userEx to be non-null, since its result list feeds the adapter. Callers reach it from
     * a loadUserInfo callback or after checking userEx.
     */
    private void showUserList() {
        //显示缓存用户头像、昵称
        showCachedUserInfo();
        //显示用户信息
        if(CommonUtils.isEmpty(adapter)) {
            adapter = new UserRecylerAdapter(getActivity(), userEx.result,this);
            recyclerview.setAdapter(adapter);
            recyclerview.setLayoutManager(new LinearLayoutManager(getActivity()));
        } else {
            adapter.setItems(userEx.result);
        }
        adapter.notifyDataSetChanged();
        // The loading view is hidden the first time the list is shown, and nothing in this class
        // shows it again.
        if(loading.getVisibility() != View.GONE)
            loading.setVisibility(View.GONE);

    }

    /**
     * Fetches the three earnings counters plus profile fields for the current token and merges
     * them into BaseApplication.currentUser. Its only caller is a successful loadUserInfo response
     * when a token exists.
     */
    private void loadUserTabs() {
        if(CommonUtils.isEmpty(BaseApplication.currentUser)){
            // Builds a new user of the app's channel if the in-memory one is empty, so the token
            // lookup below has something to read.
            String userJson = CommonUtils.getChannel(getActivity());
            BaseApplication.currentUser = new User(userJson);
        }
        String userToken = "";
        if(!CommonUtils.isEmpty(BaseApplication.currentUser.token)){
            userToken = BaseApplication.currentUser.token;
        }
        //时间戳
        String time = "" + System.currentTimeMillis() / 1000;
        //签名
        Map<String, Object> params = new HashMap<>();
        params.put("time",time);
        params.put("utoken",userToken);
        // The sign is computed over exactly time and utoken, and the same two values go with it to
        // request2.
        String sign = CommonUtils.getSign(params);
        ApiClient.getInstance().request2(new ResultSubscriber() {
            @Override
            public void onNext(Object obj) {
                // onNext casts the payload to String, so any other payload type throws here.
                handleResponse((String) obj);
            }

            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                if(isActivityGone()) return;
                Toast.makeText(getActivity(), "获取数据失败,请刷新~", Toast.LENGTH_SHORT).show();
            }

            public void handleResponse(String response){
                if(isActivityGone()) return;
                Gson gson = new Gson();
                // Gson can return null here, for example for an empty body, so each block below
                // first checks tabsBean.
                tabsBean = gson.fromJson(response, UserTabsBean.class);
                if(CommonUtils.isNotEmpty(tabsBean)){
                    if(CommonUtils.isNotEmpty(BaseApplication.currentUser)){
                        //同步服务器返回的用户等级
                        if(BaseApplication.currentUser.getRank() != tabsBean.rank){
                            BaseApplication.currentUser.setRank(tabsBean.rank);
                        }
                        // The code is replaced only when the server sends a non-empty one that
                        // differs after trimming both sides. alipayno is likewise replaced only
                        // when the server's non-empty value differs.
                        if(CommonUtils.isNotEmpty(tabsBean.mycode)
                                && !BaseApplication.currentUser.getCode().trim().equals(tabsBean.mycode.trim())){
                            BaseApplication.currentUser.setCode(tabsBean.mycode.trim());
                        }
                        if(CommonUtils.isNotEmpty(tabsBean.alipayno)
                                && !tabsBean.alipayno.equals(BaseApplication.currentUser.getAlipayno())){
                            BaseApplication.currentUser.setAlipayno(tabsBean.alipayno.trim());
                        }
                        // Persists currentUser after the sync, then redraws the invite code and
                        // grade icon from it.
                        CommonUtils.saveUser(getActivity());
                        //刷新邀请码和等级显示
                        showInviteCode();
                    }
                    // reportChannel runs only when the response has an empty channel and
                    // currentUser holds one.
                    if(CommonUtils.isEmpty(tabsBean.channel)){
                        //若上传过直接不进行上传
                        if(CommonUtils.isNotEmpty(BaseApplication.currentUser)
                                && CommonUtils.isNotEmpty(BaseApplication.currentUser.channel)){
                            //上报渠道
                            reportChannel();
                        }
                    }
                }
                // The counters are filled only when exactly three tabs arrive. Index 0 is also
                // stored as the user's money, which onActivityResult shows again after
                // RESULT_TIXIAN_SUCCESS.
                if(CommonUtils.isNotEmpty(tabsBean) && CommonUtils.isNotEmpty(tabsBean.result) &&
                        CommonUtils.isNotEmpty(tabsBean.result.tabs) && tabsBean.result.tabs.size() == 3){
                    String tabTixian = tabsBean.result.tabs.get(0).data;
                    // Each data string goes through Float.parseFloat, so "3" shows as "3.0" and
                    // "12.50" as "12.5". A non-numeric value throws NumberFormatException.
                    user_tab_tixian.setText(String.valueOf(Float.parseFloat(tabTixian)));
                    BaseApplication.currentUser.setMoney(Float.parseFloat(tabTixian));
                    user_tab_tixian_text.setText(tabsBean.result.tabs.get(0).name);

                    String tabUnsettled = tabsBean.result.tabs.get(1).data;
                    user_tab_unsettled.setText(String.valueOf(Float.parseFloat(tabUnsettled)));
                    user_tab_unsettled_text.setText(tabsBean.result.tabs.get(1).name);

                    String tabSettled = tabsBean.result.tabs.get(2).data;
                    user_tab_settled.setText(String.valueOf(Float.parseFloat(tabSettled)));
                    user_tab_settled_text.setText(tabsBean.result.tabs.get(2).name);
                }
            }
        },userToken,time,sign);
    }

    /**
     * Sends the channel with the same time and utoken signature scheme as loadUserTabs. The
     * response is read only for the isActivityGone check and is otherwise ignored.
     */
    private void reportChannel(){
        String userToken = "";
        if(!CommonUtils.isEmpty(BaseApplication.currentUser.token)){
            userToken = BaseApplication.currentUser.token;
        }
        //时间戳
        String time = "" + System.currentTimeMillis() / 1000;
        //签名
        Map<String, Object> params = new HashMap<>();
        params.put("time",time);
        params.put("utoken",userToken);
        String sign = CommonUtils.getSign(params);
        //渠道号
        String TaobaoUnion = "";
        // The channel stored on currentUser wins; CommonUtils.getChannel is the fallback when it
        // is empty.
        if(CommonUtils.isEmpty(BaseApplication.currentUser.channel)){
            TaobaoUnion = CommonUtils.getChannel(getActivity());
        }else {
            TaobaoUnion = BaseApplication.currentUser.channel;
        }
        ApiClient.getInstance().request(new ResultSubscriber() {
            @Override
            public void onNext(Object obj) {
                handleResponse((String) obj);
            }

            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                if(isActivityGone()) return;
            }

            public void handleResponse(String response){
                if(isActivityGone()) return;
            }
        },userToken,time,sign,TaobaoUnion);
    }


    /**
     * Shows the invite code and grade icon; it does nothing unless the
     * user has a token.
     */
    public void showInviteCode() {
        // Checking user_invite for null lets callers, such as the loadUserTabs response, reach
        // this method while the views are not bound.
        if(user_invite != null && CommonUtils.isNotEmpty(BaseApplication.currentUser)
                && CommonUtils.isNotEmpty(BaseApplication.currentUser.token)){
            TextView user_invite_text = (TextView) user_invite.findViewById(R.id.user_invite_text);
            user_invite_text.setText("邀请码："+BaseApplication.currentUser.getCode());
            if(user_invite.getVisibility() != View.VISIBLE)
                user_invite.setVisibility(View.VISIBLE);
            //显示用户等级图标
            updateGradeIcon();
        }
    }

    /**
     * Picks one of seven remote icons: ranks 0 to 5 each have their own, and any other rank uses
     * the last one. Every branch passes R.mipmap.user_v0 as the local resource. currentUser is
     * read without a null check, so callers must have set it; showInviteCode does.
     */
    private void updateGradeIcon(){
        if(BaseApplication.currentUser.getRank() == 0){
            ImageLoader.getInstance().load(this,"https://img.alicdn.com/imgextra/i4/48827871/O1CN01GBqt7C280y1DJdHNl_!!48827871.png",user_grade_icon,R.mipmap.user_v0);
        }else if(BaseApplication.currentUser.getRank() == 1){
            ImageLoader.getInstance().load(this,"https://img.alicdn.com/imgextra/i2/48827871/O1CN01Jq7Hnu280y1GTFfFq_!!48827871.png",user_grade_icon,R.mipmap.user_v0);
        }else if(BaseApplication.currentUser.getRank() == 2){
            ImageLoader.getInstance().load(this, "https://img.alicdn.com/imgextra/i4/48827871/O1CN01lEgKfV280y1JhMWRZ_!!48827871.png",user_grade_icon,R.mipmap.user_v0);
        }else if(BaseApplication.currentUser.getRank() == 3){
            ImageLoader.getInstance().load(this, "https://img.alicdn.com/imgextra/i4/48827871/O1CN0101EWb8280y1JhJyTm_!!48827871.png",user_grade_icon,R.mipmap.user_v0);
        }else if(BaseApplication.currentUser.getRank() == 4){
            ImageLoader.getInstance().load(this, "https://img.alicdn.com/imgextra/i1/48827871/O1CN01ol2Y2T280y1GTESQU_!!48827871.png",user_grade_icon,R.mipmap.user_v0);
        }else if(BaseApplication.currentUser.getRank() == 5){
            ImageLoader.getInstance().load(this, "https://img.alicdn.com/imgextra/i3/48827871/O1CN01qmONTi280y1Cwz5nc_!!48827871.png",user_grade_icon,R.mipmap.user_v0);
        }else {
            ImageLoader.getInstance().load(this, "https://img.alicdn.com/imgextra/i2/48827871/O1CN01TdM76g280y19rZCkS_!!48827871.png",user_grade_icon,R.mipmap.user_v0);
        }
        // Makes the icon visible here. logout2 hides it again with INVISIBLE, which keeps its
        // space in the layout.
        if(user_grade_icon.getVisibility() != View.VISIBLE)
            user_grade_icon.setVisibility(View.VISIBLE);
    }

    /**
     * Requests user info for the current token and rank, stores the result in userEx, then runs
     * callback.onDone when a callback is given. Before sending, it builds a currentUser if none is
     * held and recomputes isGuest.
     */
    private void loadUserInfo(@Nullable final SimpleCallback callback) {

        if(CommonUtils.isEmpty(BaseApplication.currentUser)){
            String userJson = CommonUtils.getChannel(getActivity());
            BaseApplication.currentUser = new User(userJson);
        }
        String utoken = "";
        if(!CommonUtils.isEmpty(BaseApplication.currentUser.token)){
            utoken = BaseApplication.currentUser.token;
        }
        int ranK = 0;
        if(!CommonUtils.isEmpty(BaseApplication.currentUser.getRank()) ){
            ranK = BaseApplication.currentUser.getRank();
        }
        // isGuest reflects the token at request time, not at response time. refreshLoginState
        // relies on this to spot a guest who has gained a token since.
        if(CommonUtils.isEmpty(BaseApplication.currentUser.token)){
            isGuest = true;
        }else {
            isGuest = false;
        }

        ApiClient.getInstance().request(new ResultSubscriber() {
            @Override
            public void onNext(Object obj) {
                handleResponse((String) obj);
            }

            @Override
            public void onCompleted() {

            }

            // The callback is not called on failure, so work waiting on it, such as the refresh
            // delay or setting dataLoaded, does not happen; the spinner is stopped here instead.
            @Override
            public void onError(Throwable e) {
                if(isActivityGone()) return;
                user_swipe_refresh.setRefreshing(false);
                Toast.makeText(getActivity(), "网络崩溃,请重新刷新~", Toast.LENGTH_SHORT).show();
            }

            public void handleResponse(String response){
                if(isActivityGone()) return;

                Gson gson = new Gson();
                // Replaces any earlier userEx. The list is not redrawn here, only through the
                // callback.
                userEx = gson.fromJson(response, CuserEx.class);

                if(CommonUtils.isNotEmpty(BaseApplication.currentUser)
                        && CommonUtils.isNotEmpty(BaseApplication.currentUser.token)){
                    // loadUserTabs is chained only for users with a token, so guests never get the
                    // counters updated.
                    loadUserTabs();
                }
                // Runs right after userEx is set, while loadUserTabs's request may
                // still be pending.
                if (callback != null) callback.onDone();
            }
        },utoken,ranK);
    }


    /**
     * Runs on every visibility change. Only becoming visible applies
     * StatusBarUtils.setHeaderPadding to the toolbar and refreshes the login state.
     */
    @Override
    public void setUserVisibleHint(boolean
                                           isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            //appbar
            MainActivity activity = (MainActivity) getActivity();
            if (activity != null)
                StatusBarUtils.setHeaderPadding(activity, toolbar);

            //登录状态
            refreshLoginState();
        }
    }

    /**
     * Decides between showing userEx as it is and reloading it. dataLoaded makes the list draw
     * once per loaded userEx. The only path that ignores it is a guest whose token has appeared
     * since the last load, which always reloads and redraws. For example, a guest's first visit
     * finds userEx null, loads and draws; the second visit finds userEx set and dataLoaded true,
     * and does nothing.
     */
    private void refreshLoginState() {
        showInviteCode();

        if (isGuest) { // 游客状态
            if (CommonUtils.isEmpty(BaseApplication.currentUser.token)) {
                if (CommonUtils.isNotEmpty(userEx)) { // 已有数据且未加载 → 直接显示
                    if (!dataLoaded) {
                        dataLoaded = true;
                        showUserList();
                    }
                } else { // 无数据 → 加载后显示
                    loadUserInfo(new SimpleCallback() {
                        @Override
                        public void onDone() {
                            if (!dataLoaded) {
                                dataLoaded = true;
                                showUserList();
                            }
                        }
                    });
                }
            } else { // 刚登录成功 → 加载后显示
                loadUserInfo(new SimpleCallback() {
                    @Override
                    public void onDone() {
                        dataLoaded = true;
                        showUserList();
                    }
                });
            }
        } else { // 已登录状态
            if (CommonUtils.isNotEmpty(userEx)) { // 有数据且未加载 → 直接显示
                if (!dataLoaded) {
                    dataLoaded = true;
                    showUserList();
                }
            } else { //无数据 → 加载后显示
                loadUserInfo(new SimpleCallback() {
                    @Override
                    public void onDone() {
                        if (!dataLoaded) {
                            dataLoaded = true;
                            showUserList();
                        }
                    }
                });
            }
        }
    }


    /**
     * Acts only on REQUEST_CODE_USER. A login success, a TiXianActivity success and a web page
     * finish each take their own branch; other result codes do nothing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == IntentKeys.REQUEST_CODE_USER) {

            // 1. 登录成功
            if (resultCode == IntentKeys.RESULT_LOGIN_SUCCESS) {
                // Refreshes the page state before closing any open dialogs.
                refreshLoginState();
                if (tipDialog != null) tipDialog.dismiss();
                if (fanLiDialog != null) fanLiDialog.dismiss();
                if (waitDialog != null) waitDialog.dismiss();

                AlibcLogin alibcLogin = AlibcLogin.getInstance();
                // A currentUser that is still tokenless while AlibcLogin reports a session is
                // rolled back by cancelFanLi.
                if (CommonUtils.isNotEmpty(BaseApplication.currentUser) &&
                        CommonUtils.isEmpty(BaseApplication.currentUser.token) &&
                        alibcLogin.isLogin()) {
                    cancelFanLi();
                }

                // 登录成功后处理跳转
                if (CommonUtils.isNotEmpty(data)) {
                    // A CommonBean passed back with the login result goes to handleUrlClick under
                    // the same request code.
                    CommonBean cb = data.getParcelableExtra(IntentKeys.EXTRA_COMMON_BEAN);
                    if (CommonUtils.isNotEmpty(cb)) {
                        handleUrlClick(IntentKeys.REQUEST_CODE_USER, cb);
                    }
                }
            }

            // 2. 提现成功
            else if (resultCode == IntentKeys.RESULT_TIXIAN_SUCCESS) {
                // Shows the money currentUser holds, for example 12.5f as "12.5"; loadUserTabs
                // keeps that value in step with the first tab.
                user_tab_tixian.setText(Float.toString(BaseApplication.currentUser.getMoney()));
            }

            // 3. 网页返回结果为成功时退出登录
            else if (resultCode == IntentKeys.RESULT_WEB_FINISH) {
                if (CommonUtils.isNotEmpty(data)) {
                    CommonBean cb = data.getParcelableExtra(IntentKeys.EXTRA_WEB_RESULT);
                    // Logs out when the returned bean's url contains "success" anywhere in it.
                    if (CommonUtils.isNotEmpty(cb) && cb.url.contains("success")) {
                        logout2();
                    }
                }
            }
        }
    }



    /**
     * Moves the app bar back to offset 0, fully expanded, but only when its behavior is an
     * AppBarLayout.Behavior. logout2 calls it so the guest view starts at the top.
     */
    public void expandAppBar() {
        CoordinatorLayout.Behavior behavior = ((CoordinatorLayout.LayoutParams) app_bar.getLayoutParams()).getBehavior();
        if(behavior instanceof AppBarLayout.Behavior) {
            AppBarLayout.Behavior appBarBehavior = (AppBarLayout.Behavior) behavior;
            //将偏移调整位置
            if(appBarBehavior.getTopAndBottomOffset() != 0) {
                appBarBehavior.setTopAndBottomOffset(0);
            }
        }
    }

    @Override
    protected void onRefreshPage() {
        super.onRefreshPage();

    }


    /**
     * Called once the SDK poll sees state 2. When logged in, it fills the name and avatar from the
     * AlibcLogin session and then calls syncUserInfo. The getView lookups cover fields that read
     * null while unbound.
     */
    private void showLoginInfo() {
        FragmentActivity activity = getActivity();
        if(this == null || activity == null) return;
        retryCount = 0;

        AlibcLogin alibcLogin = AlibcLogin.getInstance();
        boolean isLogin = alibcLogin.isLogin(); //判断是否已登陆
        if(isLogin) {
            // Caches the session in BaseApplication.aliSession only when nothing is stored there
            // yet.
            if(CommonUtils.isEmpty(BaseApplication.aliSession)){
                BaseApplication.aliSession = alibcLogin.getSession();
            }
            String userName = alibcLogin.getSession().nick;
            String userIconUrl = alibcLogin.getSession().avatarUrl;
            if(login_name == null){
                login_name = (TextView)getView().findViewById(R.id.login_name);
            }
            if(login_icon == null){
                login_icon = (CircleImageView)getView().findViewById(R.id.login_icon);
            }
            // Both the nick and the avatar URL must be non-empty; otherwise the views keep their
            // current content, but syncUserInfo still runs.
            if(userName != null && !userName.isEmpty() && userIconUrl != null && !userIconUrl.isEmpty()
                    && login_name != null && login_icon != null){
                login_name.setText(userName);
                // DiskCacheStrategy.SOURCE keeps the downloaded original on disk, so later loads
                // of the same avatar can skip the network.
                Glide.with((Activity) activity)
                        .load(userIconUrl)
                        .transform(new BitmapTransformation[]{new CircleBorderTransformation(activity, iconRadius,0x8BE4E4E4)})
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                        .into(login_icon);
            }
            //同步用户到服务器
            syncUserInfo();
        }
    }


    /**
     * Shows the avatar and nick stored on currentUser; guests are skipped, and both values must be
     * non-empty.
     */
    private void showCachedUserInfo(){
        if(isActivityGone()) return;
        AlibcLogin alibcLogin = AlibcLogin.getInstance();
        if(isGuest) return;// 未登录，直接退出
        //获取本地缓存头像、昵称
        if(CommonUtils.isNotEmpty(BaseApplication.currentUser.getTb_avatar_url()) &&
                CommonUtils.isNotEmpty(BaseApplication.currentUser.getTb_nick())){
            login_name.setText(BaseApplication.currentUser.getTb_nick());
            // The avatar is loaded only when its value starts with "http"; the nick has already
            // been set by then.
            if(CommonUtils.isNotEmpty(BaseApplication.currentUser.getTb_avatar_url())
                    && BaseApplication.currentUser.getTb_avatar_url().startsWith("http")){
                Glide.with(getActivity())
                        .load(BaseApplication.currentUser.getTb_avatar_url())
                        .transform(new BitmapTransformation[]{new CircleBorderTransformation(getActivity(), iconRadius,0x8BE4E4E4)})
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                        .into(login_icon);
            }
        }
    }

    /**
     * Shows fanLiDialog until one of its answers is stored in the "share" prefs. The positive
     * button sets isClickOpenFanLi and calls ensureLoggedIn; the negative button sets isCutFanLi
     * and goes straight to onTaobaoLogin. Once either flag is set, later taps skip the dialog.
     * logout2 and cancelFanLi clear both flags, so the dialog returns after them.
     */
    private void showFanLiDialog() {
        if(sharedPrefs == null)
            sharedPrefs = PrefsHelper.getInstance("share",getActivity());
        boolean isCutFanLi = sharedPrefs.getBoolean("isCutFanLi",false);
        if(!sharedPrefs.getBoolean("isClickOpenFanLi",false) && !isCutFanLi){
            if (fanLiDialog == null) {
                CustomDialog.CustomDialogBuilder builder = new CustomDialog.CustomDialogBuilder(getActivity());
                builder.setTitle("开启返利-分享赚功能");
                builder.setMessage("是否开启返利、分享赚功能?");
                // This handler does not dismiss the dialog; onActivityResult dismisses fanLiDialog
                // after a login success.
                builder.setPositiveButton("开启返利", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        sharedPrefs.putBoolean("isClickOpenFanLi",true);
                        ensureLoggedIn(IntentKeys.REQUEST_CODE_USER,null);
                    }
                });
                builder.setNegativeButton("放弃返利", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        sharedPrefs.putBoolean("isCutFanLi",true);
                        dialog.dismiss();
                        onTaobaoLogin();
                    }
                });
                fanLiDialog = builder.create();
            }
            fanLiDialog.setCancelable(false);
            fanLiDialog.show();
        }else {
            onTaobaoLogin();
        }
    }

    /**
     * Opens the AlibcLogin login only when no session exists; an already logged-in user gets no
     * feedback. On success, it caches the session, sets the name and avatar, and calls
     * syncUserInfo.
     */
    @Override
    protected void onTaobaoLogin() {
        final AlibcLogin alibcLogin = AlibcLogin.getInstance();
        if(!alibcLogin.isLogin()){
            alibcLogin.showLogin(new AlibcLoginCallback() {
                @Override
                public void onSuccess(int loginResult, String openId, String userNick) {
                    if(isActivityGone()) return;
                    BaseApplication.aliSession = alibcLogin.getSession();
                    Toast.makeText(getActivity(), "登录成功", Toast.LENGTH_SHORT).show();
                    String userIconUrl = alibcLogin.getSession().avatarUrl;
                    String userName = alibcLogin.getSession().nick;
                    login_name.setText(userName);
                    Glide.with(getActivity())
                            .load(userIconUrl)
                            .transform(new BitmapTransformation[]{new CircleBorderTransformation(getActivity(), iconRadius,0x8BE4E4E4)})
                            .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                            .into(login_icon);

                    //同步用户到服务器
                    syncUserInfo();
                }

                @Override
                public void onFailure(int code, String msg) {
                    if(isActivityGone()) return;
                    Toast.makeText(getActivity(), "登录失败",Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * Logs out of Taobao, clears the cashback prefs, resets the user to a new one of the app's
     * channel and resets the view to the guest state. Refuses with a toast when there is neither a Taobao session nor
     * a token.
     */
    private void logout2() {
        final AlibcLogin alibcLogin = AlibcLogin.getInstance();
        boolean isloginout = false;
        if(CommonUtils.isNotEmpty(BaseApplication.currentUser)
                && CommonUtils.isNotEmpty(BaseApplication.currentUser.token)){
            isloginout = true;
        }
        if(!alibcLogin.isLogin() && !isloginout){
            Toast.makeText(getActivity(), "您还未登录哦~", Toast.LENGTH_SHORT).show();
            return;
        }
        // Logout proceeds when either an AlibcLogin session or a token exists, so a token alone is
        // enough to reach this call.
        alibcLogin.logout(new AlibcLoginCallback() {
            @Override
            public void onSuccess(int loginResult, String openId, String userNick) {
                login_name.setText("登录拿返利");
                login_icon.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.mipmap.person));
                if(sharedPrefs == null)
                    sharedPrefs = PrefsHelper.getInstance("share",getActivity());
                sharedPrefs.putBoolean("isClickOpenFanLi",false);
                sharedPrefs.putBoolean("isCutFanLi",false);

                // userEx is nulled and dataLoaded cleared before refreshLoginState, so it takes a
                // loading path. With isGuest true and userEx null, every branch reloads, and the
                // list is redrawn for the new guest.
                isGuest = true;
                dataLoaded = false;
                userEx = null;

                String userData = CommonUtils.getChannel(getActivity());
                // currentUser is replaced and saved before refreshLoginState, so the reload uses
                // the new user's token and rank.
                BaseApplication.currentUser = new User(userData);
                BaseApplication.aliSession = null;

                CommonUtils.saveUser(getActivity());

                refreshLoginState();

                // Hidden after refreshLoginState, whose showInviteCode could have shown it again,
                // so the invite row ends up hidden.
                if(user_invite.getVisibility() != View.GONE)
                    user_invite.setVisibility(View.GONE);
                TextView user_invite_text = (TextView) user_invite.findViewById(R.id.user_invite_text);
                user_invite_text.setText("邀请码：       ");
                if(user_grade_icon.getVisibility() != View.INVISIBLE){
                    user_grade_icon.setVisibility(View.INVISIBLE);
                }
                Toast.makeText(getActivity(), "退出成功", Toast.LENGTH_SHORT).show();
                expandAppBar();
            }
            @Override

            public void onFailure(int code, String msg) {

                Toast.makeText(getActivity(), "登录失败", Toast.LENGTH_SHORT).show();

            }

        });
    }

    /**
     * Confirm dialog: the positive button keeps the user logged in, and the negative one logs out.
     * logout2 then logs out of Taobao and resets the view.
     */
    @Override
    protected void onTaobaoLogout() {
        // super.onTaobaoLogout runs before the dialog appears, so it runs even when the user picks
        // the positive button and stays logged in.
        super.onTaobaoLogout();
        if (logoutDialog == null) {
            CustomDialog.CustomDialogBuilder builder = new CustomDialog.CustomDialogBuilder(getActivity());
            builder.setTitle("退出登录");
            builder.setMessage("退出登录后将自动取消购物返利和分享赚钱功能，是否继续退出？");
            builder.setPositiveButton("不退出", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.setPositiveTextColor("#f74206");
            builder.setPositiveBold(true);
            builder.setNegativeButton("继续退出", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    final AlibcLogin alibcLogin = AlibcLogin.getInstance();
                    boolean isloginout = false;
                    if(CommonUtils.isNotEmpty(BaseApplication.currentUser)
                            && CommonUtils.isNotEmpty(BaseApplication.currentUser.token)){
                        isloginout = true;
                    }
                    if(!alibcLogin.isLogin() && !isloginout){
                        Toast.makeText(getActivity(), "您还未登录哦~", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    logout2();
                }
            });
            logoutDialog = builder.create();
        }
        logoutDialog.setCancelable(false);
        logoutDialog.show();
    }

    /**
     * Called from onActivityResult when AlibcLogin has a session but currentUser still has no
     * token. It calls super.onTaobaoLogout directly, which skips this class's confirm dialog, then
     * logs out of AlibcLogin. Unlike logout2, it leaves currentUser, userEx, isGuest and
     * dataLoaded unchanged and resets only the name, the icon, aliSession and the two prefs flags.
     */
    protected void cancelFanLi() {
        super.onTaobaoLogout();//调用基类的退出登录处理
        final AlibcLogin alibcLogin = AlibcLogin.getInstance();
        alibcLogin.logout(new AlibcLoginCallback() {
            @Override
            public void onSuccess(int loginResult, String openId, String userNick) {
                login_name.setText("登录拿返利");
                login_icon.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.mipmap.person));
                BaseApplication.aliSession = null;
                if(sharedPrefs == null)
                    sharedPrefs = PrefsHelper.getInstance("share",getActivity());
                sharedPrefs.putBoolean("isClickOpenFanLi",false);
                sharedPrefs.putBoolean("isCutFanLi",false);

                Toast.makeText(getActivity(), "未成功开启返利", Toast.LENGTH_SHORT).show();

            }
            @Override
            public void onFailure(int code, String msg) {

                // On failure it only shows a toast; the session, aliSession and the prefs flags
                // stay as they were.
                Toast.makeText(getActivity(), "未成功开启返利~", Toast.LENGTH_SHORT).show();

            }

        });


    }

}
