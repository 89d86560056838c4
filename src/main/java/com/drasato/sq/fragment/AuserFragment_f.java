/*
 * Fragment for the user tab that shows the signed-in account and a block of promotional item
 * grids. initViews sets trade display parameters, wires the login view to the SDK login flow and
 * requests header data from ApiClient. The response is parsed with Gson and added to user_content
 * as grids of items, each optionally followed by a banner image. Separately, waitForTradeSdk polls
 * the trade SDK's init state and, once it is ready, showLoginInfo shows the nick and avatar and
 * calls syncUserInfo. Login and logout callbacks update the same two views and the shared
 * BaseApplication.aliSession, and item taps and returned results both go through handleUrlClick.
 */
package com.drasato.sq.fragment;

import subscriber.ResultSubscriber;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;

import com.alibaba.baichuan.android.trade.AlibcTradeSDK;
import com.alibaba.baichuan.android.trade.model.AlibcShowParams;
import com.alibaba.baichuan.android.trade.model.OpenType;
import com.alibaba.baichuan.trade.biz.core.taoke.AlibcTaokeParams;
import com.alibaba.baichuan.trade.biz.login.AlibcLogin;
import com.alibaba.baichuan.trade.biz.login.AlibcLoginCallback;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;
import com.drasato.sq.R;
import com.drasato.sq.constant.IntentKeys;
import com.drasato.sq.activity.MainActivity;
import com.drasato.sq.base.BaseApplication;
import com.drasato.sq.base.BaseFragment;
import com.drasato.sq.bean.CommonBean;
import com.drasato.sq.bean.Cuser;
import com.drasato.sq.sys.CircleImageView;
import com.drasato.sq.sys.CircleBorderTransformation;
import com.drasato.sq.utils.StatusBarUtils;
import com.drasato.sq.utils.CommonUtils;
import com.drasato.sq.utils.ApiClient;
import com.drasato.sq.utils.NetworkUtils;
import com.drasato.sq.view.CustomGridView;
import com.youth.banner.WeakHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AuserFragment_f extends BaseFragment {
    /**
     * Bound fields are package-visible so the generated ViewBinder in the same package can assign
     * and clear them directly.
     */
    @Bind(R.id.tb_login)
    View tb_login;
    @Bind(R.id.user_content)
    LinearLayout user_content;
    private AlibcShowParams showParams2;
    private Map<String, String> loginParams;
    private AlibcTaokeParams taokeParams2 = null;
    private WeakHandler handler = new WeakHandler();
    private CircleImageView loginIconView;
    private TextView loginNameView;
    /**
     * Counts polling attempts in waitForTradeSdk; showLoginInfo sets it back to zero.
     */
    private int initRetryCount = 0;
    /**
     * Passed to CircleBorderTransformation by both avatar loads (showLoginInfo and login success),
     * so the two paths draw the avatar the same way.
     */
    private int avatarBlurRadius = 6;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_auser_layout;
    }

    @Override
    protected void initViews(View view) {
        // The views are looked up on every initViews call, so a recreated view replaces the
        // existing references.
        loginNameView = (TextView) view.findViewById(R.id.login_name);
        loginIconView = (CircleImageView) view.findViewById(R.id.login_icon);

        // Display, login and taoke parameters are rebuilt on each initViews call.
        showParams2 = new AlibcShowParams();
        showParams2.setOpenType(OpenType.Native);
        showParams2.setClientType("taobao");
        showParams2.setBackUrl("alisdk://");
        loginParams = new HashMap<>();
        loginParams.put("isv_code", "appisvcode");
        loginParams.put("drasato", "省钱");
        taokeParams2 = new AlibcTaokeParams("", "", "");
        taokeParams2.setPid("YOUR_TAOKE_PID");

        tb_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onTaobaoLogin();
            }
        });
        // The result arrives only through onNext; onCompleted and onError do nothing, so a failed
        // request leaves user_content without any header rows and shows no message.
        ApiClient.getInstance().request(new ResultSubscriber<String>() {
            @Override
            public void onNext(String string) {
                handleResponse(string);
            }

            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {

            }

            // Does nothing once the activity is gone, and adds nothing when
            // cate_header_list.isopen is false; the banner list is optional and is used only when
            // its own isopen flag is set.
            public void handleResponse(String string) {
                if (!isActivityGone()) {
                    Cuser cuser = new Gson().fromJson(string, Cuser.class);
                    Cuser.Header.HeaderBody cate_header_hengfu = cuser.result.cate_header_hengfu;
                    final Cuser.Header.HeaderBody cate_header_list = cuser.result.cate_header_list;
                    if (cate_header_list.isopen) {
                        final ArrayList<CommonBean> datas = cate_header_list.datas;
                        ArrayList<CommonBean> hengfu = null;
                        if (cate_header_hengfu != null) {
                            hengfu = cate_header_hengfu.datas;
                        }
                        // split the items into rows of 8 per grid
                        List<List<CommonBean>> rowsdatas = (List) NetworkUtils.partition(datas, 8);
                        // Row i is paired with banner entry i: with 3 rows and 2 banner entries,
                        // rows 0 and 1 are each followed by a banner and row 2 is not.
                        for (int i = 0; i < rowsdatas.size(); i++) {
                            final List<CommonBean> rowItems = rowsdatas.get(i);
                            final View listView = View.inflate(getActivity(), R.layout.custom_gridview, null);
                            View tmpPicView = null;
                            final View picView;
                            if (hengfu != null && cate_header_hengfu.isopen) {
                                // True when a banner entry exists for this row index; a null entry
                                // at that index also yields no banner for the row.
                                boolean isHide = hengfu.size() > i;
                                if (isHide) {
                                    final CommonBean commonBean = hengfu.get(i);
                                    if (commonBean != null) {
                                        picView = View.inflate(getActivity(), R.layout.cuser_pic, null);
                                        ImageView iconImg = (ImageView) picView.findViewById(R.id.user_image);
                                        Glide.with(getActivity()).load(commonBean.getPicurl()).into(iconImg);
                                        picView.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                handleUrlClick(IntentKeys.REQUEST_CODE_ITEM, commonBean);
                                            }
                                        });
                                        // tmpPicView stays null unless a banner was built, which
                                        // decides below whether a banner is added after the grid.
                                        tmpPicView = picView;
                                    }
                                }
                            }
                            final CustomGridView gridView = (CustomGridView) listView.findViewById(R.id.custom_grid_view);
                            List<Map<String, String>> datalist = new ArrayList<Map<String, String>>();
                            for (int index = 0; index < rowItems.size(); index++) {
                                Map<String, String> map = new HashMap<String, String>();
                                CommonBean bean = rowItems.get(index);
                                map.put("text", bean.getTitle());
                                datalist.add(map);
                            }
                            // With empty from/to arrays SimpleAdapter binds nothing itself;
                            // datalist only supplies the item count, and getView fills text and
                            // image from rowItems by position.
                            String[] from = {};
                            int[] to = {};
                            SimpleAdapter adatper = new SimpleAdapter(getActivity(), datalist, R.layout.item_pic3, from, to) {
                                @Override
                                public View getView(int position, View convertView, ViewGroup parent) {
                                    // super.getView inflates item_pic3 or reuses convertView; the
                                    // click listener is set again on each call so a recycled view
                                    // opens the bean at its current position.
                                    View view = super.getView(position, convertView, parent);
                                    final CommonBean bean = rowItems.get(position);
                                    view.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            handleUrlClick(IntentKeys.REQUEST_CODE_ITEM, bean);
                                        }
                                    });
                                    final ImageView imageView = (ImageView) view.findViewById(R.id.img);
                                    final TextView textView = (TextView) view.findViewById(R.id.text);
                                    textView.setText(bean.getTitle());
                                    Glide.with(getActivity()).load(bean.getPicurl()).into(imageView);
                                    return view;
                                }
                            };
                            gridView.setAdapter(adatper);
                            adatper.notifyDataSetChanged();
                            // Each grid is appended after the existing children, then its banner,
                            // so rows appear in partition order with banners between them.
                            user_content.addView(listView);
                            if (tmpPicView != null) {
                                user_content.addView(tmpPicView);
                            }
                        }
                    }

                }

            }
        });
        // Polling starts right after the request is sent and runs independently of the response.
        waitForTradeSdk();

    }

    // polls every 2 seconds (up to 5 times) until the trade SDK has finished initialising
    private void waitForTradeSdk() {
        if (this == null) {
            return;
        }
        // Each run counts one attempt. State 2 is the only value that moves on to showLoginInfo.
        // With fewer than 5 attempts counted, it reschedules. The fifth failed attempt stops the
        // polling, which is about 10 seconds at 2-second intervals.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // If the activity is gone, run neither counts an attempt nor reschedules, so
                // polling ends there.
                if (!isActivityGone()) {
                    initRetryCount++;
                    if (AlibcTradeSDK.initState.state != 2) {
                        if (initRetryCount < 5) {
                            waitForTradeSdk();
                        }
                        return;
                    }
                    showLoginInfo();
                }
            }
        }, 2000);
    }

    /**
     * When the tab becomes visible, pads the host's headerView for the status bar; the host must
     * be MainActivity or the cast throws, and nothing happens while detached.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            MainActivity act = (MainActivity) getActivity();
            if (act != null)
                StatusBarUtils.setHeaderPadding(act, act.headerView);
        }
    }

    private void showLoginInfo() {
        FragmentActivity activity = getActivity();
        if (this == null || activity == null) {
            return;
        }
        // Reset so that a later waitForTradeSdk call gets the full 5 attempts again.
        initRetryCount = 0;
        AlibcLogin alibcLogin = AlibcLogin.getInstance();
        // When no one is logged in, the views keep their current contents and syncUserInfo is not
        // called.
        if (alibcLogin.isLogin()) {
            // An existing application session is kept; the SDK session is copied only when the
            // stored one is empty.
            if (CommonUtils.isEmpty(BaseApplication.aliSession)) {
                BaseApplication.aliSession = AlibcLogin.getInstance().getSession();
            }
            String name = alibcLogin.getSession().nick;
            String icon = alibcLogin.getSession().avatarUrl;
            // Falls back to the fragment's current view if initViews did not find the name or icon
            // views.
            if (null == loginNameView)
                loginNameView = (TextView) getView().findViewById(R.id.login_name);
            if (null == loginIconView)
                loginIconView = (CircleImageView) getView().findViewById(R.id.login_icon);
            // Name and icon must both be non-empty to update the views; otherwise only
            // syncUserInfo runs.
            if (name != null && !name.isEmpty() && icon != null && !icon.isEmpty() && loginNameView != null && loginIconView != null) {
                loginNameView.setText(name);
                // DiskCacheStrategy.SOURCE makes Glide cache the downloaded source image rather
                // than the transformed result.
                Glide.with((Activity) activity)
                        .load(icon)
                        .transform(new CircleBorderTransformation(activity, avatarBlurRadius, 0x8be4e4e4))
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                        .into(loginIconView);

            }
            syncUserInfo();
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reacts only when both the request code and the result code match; the returned
        // CommonBean in EXTRA_ITEM is then opened with CODE_OPEN_ITEM after any open fanliDialog
        // is dismissed.
        if (requestCode == IntentKeys.REQUEST_CODE_ITEM && resultCode == IntentKeys.RESULT_CODE_ITEM) {
            CommonBean commonBean = data.getParcelableExtra(IntentKeys.EXTRA_ITEM);
            if (fanliDialog != null) {
                fanliDialog.dismiss();
            }
            handleUrlClick(IntentKeys.CODE_OPEN_ITEM, commonBean);
        }


    }

    /**
     * Only delegates to the superclass; this fragment adds no order handling.
     */
    @Override
    protected void onTaobaoOrder() {
        super.onTaobaoOrder();

    }

    @Override
    protected void onTaobaoLogin() {
        // The superclass hook runs before the login screen is shown.
        super.onTaobaoLogin();
        final AlibcLogin alibcLogin = AlibcLogin.getInstance();
        alibcLogin.showLogin(new AlibcLoginCallback() {

            @Override
            public void onSuccess(int loginResult, String openId, String userNick) {
                // Stores the new session, then sets the name and avatar like showLoginInfo but
                // without its non-empty checks, and finally calls syncUserInfo.
                if (!isActivityGone()) {
                    BaseApplication.aliSession = AlibcLogin.getInstance().getSession();
                    Toast.makeText(getActivity(), "登录成功", Toast.LENGTH_SHORT).show();
                    String icon = alibcLogin.getSession().avatarUrl;
                    String name = alibcLogin.getSession().nick;
                    loginNameView.setText(name);
                    Glide.with(getActivity())
                            .load(icon)
                            .transform(new CircleBorderTransformation(getActivity(), avatarBlurRadius, 0x8be4e4e4))
                            .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                            .into(loginIconView);
                    syncUserInfo();

                }
            }

            @Override
            public void onFailure(int code, String msg) {
                // A failed login only shows a toast; the views and session are left as they were.
                if (!isActivityGone()) {
                    Toast.makeText(getActivity(), "登录失败", Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    @Override
    protected void onTaobaoLogout() {
        super.onTaobaoLogout();
        AlibcLogin alibcLogin = AlibcLogin.getInstance();
        // Like login, both callbacks check isActivityGone before touching the fragment.
        alibcLogin.logout(new AlibcLoginCallback() {
            @Override
            public void onSuccess(int loginResult, String openId, String userNick) {
                if (!isActivityGone()) {
                    // Restores the logged-out label and the default person image.
                    loginNameView.setText("淘宝登录");
                    loginIconView.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.mipmap.person));
                }
                // Cleared after the views are reset. showLoginInfo then treats the session as
                // empty and copies the SDK's session again.
                BaseApplication.aliSession = null;
                if (!isActivityGone()) {
                    Toast.makeText(getActivity(), "登出成功 ", Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void onFailure(int code, String msg) {
                // A failed logout leaves the session and views unchanged and only shows a toast.
                if (!isActivityGone()) {
                    Toast.makeText(getActivity(), "登录失败 ", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }


}
