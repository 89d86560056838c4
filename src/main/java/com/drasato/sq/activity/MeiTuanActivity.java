/*
 * Runs a screen whose taps open or share promotion links of two mt kinds, chosen by the ints 2 and
 * 4, and two elm kinds, chosen by two numeric strings. Mt open taps go through fetchMeituanBean,
 * which asks ApiClient for a link after a one-second delay and hands it to openMeituanUrl. Elm
 * opens and shares go through fetchElmBean and then openLink or the share screen. Mt share taps
 * first look in per-kind MtBean caches, build or request a missing http link, then fetch a missing
 * qrcode in showMeituanLink before openShareActivity starts CreateShareWMActivity. The caches and
 * three lazily built dialogs are shared by all these paths; network callbacks check isActivityGone
 * before touching them, and onPause dismisses any dialog still showing.
 */
package com.drasato.sq.activity;

import subscriber.ResultSubscriber;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;

import com.google.gson.Gson;
import com.drasato.sq.R;
import com.drasato.sq.callback.SimpleCallback;
import com.drasato.sq.base.BaseActivity;
import com.drasato.sq.base.BaseApplication;
import com.drasato.sq.base.BaseWebActivity;
import com.drasato.sq.bean.ElmBean;
import com.drasato.sq.bean.MeituanBean;
import com.drasato.sq.bean.MtBean;
import com.drasato.sq.utils.ApiClient;
import com.drasato.sq.utils.CommonUtils;
import com.drasato.sq.view.shapeloading.LoadingDialog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

public class MeiTuanActivity extends BaseActivity {
    /**
     * Package-private so the generated binder in the same package can assign these fields
     * directly. Each field's type must match the view that carries its id, or the binder's
     * castView fails.
     */
    @Bind(R.id.wm_mt_hongbao)
    TextView wm_mt_hongbao;
    @Bind(R.id.wm_mt_shangchao)
    TextView wm_mt_shangchao;
    @Bind(R.id.wm_mt_share_hb)
    TextView wm_mt_share_hb;
    @Bind(R.id.wm_mt_share_shangchao)
    TextView wm_mt_share_shangchao;
    @Bind(R.id.wm_elm_hongbao)
    TextView wm_elm_hongbao;
    @Bind(R.id.wm_elm_shuguo)
    TextView wm_elm_shuguo;
    @Bind(R.id.wm_elm_hb_share)
    TextView wm_elm_hb_share;
    @Bind(R.id.wm_elm_gs_share)
    TextView wm_elm_gs_share;
    @Bind(R.id.head_back)
    LinearLayout head_back;
    @Bind(R.id.wm_jiaocheng)
    LinearLayout wm_jiaocheng;

    /**
     * Fixed landing page for the type 2 flow. It ends with a colon, so newUrl + sid puts the sid
     * straight after it before the whole string is URL-encoded.
     */
    private String mtHongbaoUrl = "https://i.meituan.com/awp/hfe/block/a945391288b790d558b7/78716/index.html?appkey=YOUR_MEITUAN_APPKEY:";
    /**
     * Same role for the type 4 flow; openMeituanWeb and the catch in openMeituanUrl pick between
     * the two by type.
     */
    private String mtShangchaoUrl = "https://i.meituan.com/awp/hfe/block/652c4b9d8a2425a98ca5/92207/index.html?appkey=YOUR_MEITUAN_APPKEY:";
    /**
     * The three dialogs are each built on first use and then reused. loadingDialog belongs to
     * fetchMeituanBean, progressDialog to openElmRedPacket and waitDialog to the share paths;
     * fetchElmBean.onError and onPause dismiss whichever is showing.
     */
    public LoadingDialog loadingDialog;
    private LoadingDialog progressDialog;
    private LoadingDialog waitDialog;
    /**
     * Per-kind link caches for type 2 and type 4, each holding an http link, an app link and a
     * qrcode url. They are created and filled through cacheMtHongbaoLinks and
     * cacheMtShangchaoLinks, which never overwrite a slot that already has a value.
     */
    private MtBean mtHongbaoBean;
    private MtBean mtShangchaoBean;
    /**
     * Hold the last ElmBean parsed by fetchElmBean for each elm key; a later fetch replaces the
     * bean as a whole. A non-null data lets later taps skip the request.
     */
    private ElmBean elmHongbaoBean;
    private ElmBean elmFruitBean;
    /**
     * Passed unchanged as the imagelist extra of each share intent.
     */
    private ArrayList<String> imageList = new ArrayList<>();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_meituan;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {

        // Each setOnClickListener call below dereferences a bound field, so the fields must
        // already be populated when super.onCreate returns.
        super.onCreate(savedInstanceState);
        wm_mt_share_hb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Share taps pass 2 for the hongbao kind and 4 for shangchao. The methods below
                // treat 4 as shangchao and any other value as hongbao.
                MeiTuanActivity.this.shareMeituan(wm_mt_share_hb, 2, mtHongbaoUrl);
            }
        });
        wm_mt_share_shangchao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MeiTuanActivity.this.shareMeituan(wm_mt_share_shangchao, 4, mtShangchaoUrl);
            }
        });
        wm_mt_shangchao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Open taps always go through fetchMeituanBean's request, even when a cached link
                // exists for that kind.
                MeiTuanActivity.this.fetchMeituanBean(wm_mt_shangchao, 4, mtShangchaoUrl);
            }
        });
        wm_mt_hongbao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MeiTuanActivity.this.fetchMeituanBean(wm_mt_hongbao, 2, mtHongbaoUrl);
            }
        });
        // BaseApplication.currentUser is read when the button is tapped, not at setup, so it must be
        // non-null by then.
        wm_elm_hongbao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The two numeric strings pick which elm bean is fetched and cached. They must
                // match the literals compared in openElmRedPacket, shareElmRedPacket and
                // fetchElmBean, or a tap falls into their default branch.
                MeiTuanActivity.this.openElmRedPacket(wm_elm_hongbao, "20150318020002597", BaseApplication.currentUser.getTb_qd_pid());
            }
        });
        wm_elm_shuguo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MeiTuanActivity.this.openElmRedPacket(wm_elm_shuguo, "20150318020004284", BaseApplication.currentUser.getTb_qd_pid());
            }
        });
        wm_elm_hb_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MeiTuanActivity.this.shareElmRedPacket(wm_elm_hb_share, "20150318020002597", BaseApplication.currentUser.getTb_qd_pid());
            }
        });
        wm_elm_gs_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MeiTuanActivity.this.shareElmRedPacket(wm_elm_hb_share, "20150318020004284", BaseApplication.currentUser.getTb_qd_pid());
            }
        });
        head_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The isActivityGone check means a second back tap during closing does not call
                // finish again.
                if (!MeiTuanActivity.this.isActivityGone()) {
                    MeiTuanActivity.this.finish();
                }
            }
        });

    }

    /**
     * Fills each empty slot of mtHongbaoBean from the matching non-null argument, creating the
     * bean on first use, and keeps any slot that already has a value. For example, calling with
     * ("a", null, null) and then ("b", null, "q") leaves mtHttpLink "a" and sets mtQrcodeUrl "q".
     * Callers therefore pass null for the slots they do not mean to touch.
     */
    private void cacheMtHongbaoLinks(String httpLink, String appLink, String qrcodeUrl) {
        if (CommonUtils.isNull(this.mtHongbaoBean)) {
            this.mtHongbaoBean = new MtBean();
        }

        if ((httpLink != null) && (CommonUtils.isNull(this.mtHongbaoBean.mtHttpLink))) {
            this.mtHongbaoBean.mtHttpLink = httpLink;
        }
        if ((qrcodeUrl != null) && (CommonUtils.isNull(this.mtHongbaoBean.mtQrcodeUrl))) {
            this.mtHongbaoBean.mtQrcodeUrl = qrcodeUrl;
        }
        if ((appLink != null) && (CommonUtils.isNull(this.mtHongbaoBean.mtAppLink)))
            this.mtHongbaoBean.mtAppLink = appLink;
    }

    /**
     * Same fill-only-empty rule as cacheMtHongbaoLinks, applied to the type 4 cache.
     */
    private void cacheMtShangchaoLinks(String httpLink, String appLink, String qrcodeUrl) {
        if (CommonUtils.isNull(this.mtShangchaoBean)) {
            this.mtShangchaoBean = new MtBean();
        }

        if ((httpLink != null) && (CommonUtils.isNull(this.mtShangchaoBean.mtHttpLink))) {
            this.mtShangchaoBean.mtHttpLink = httpLink;
        }
        if ((qrcodeUrl != null) && (CommonUtils.isNull(this.mtShangchaoBean.mtQrcodeUrl))) {
            this.mtShangchaoBean.mtQrcodeUrl = qrcodeUrl;
        }
        if ((appLink != null) && (CommonUtils.isNull(this.mtShangchaoBean.mtAppLink))) {
            this.mtShangchaoBean.mtAppLink = appLink;
        }
    }


    /**
     * Resolves the sid before branching: it is the user's idtkn, or the fixed "3o8bo" when
     * CommonUtils.isNull reports the idtkn missing. BaseApplication.currentUser must be non-null
     * here.
     */
    private void shareMeituan(final TextView tv, final int type, final String url) {
        String sid = null;
        if (CommonUtils.isNull(BaseApplication.currentUser.getIdtkn())) {
            sid = "3o8bo";
        } else {
            sid = BaseApplication.currentUser.getIdtkn();
        }

        // Type 4 takes the shangchao path; any other value, 2 included, takes the hongbao path.
        if (type == 4) {
            shareMeituanLink(type, url, sid);
        } else {

            shareMeituanHongbaoLink(type, url, sid);
        }
    }

    /**
     * Share path for the type 4 cache. When both the http link and the qrcode are cached, the
     * share screen opens with no request and no dialog. Otherwise waitDialog is shown and the
     * missing pieces are filled first.
     */
    private void shareMeituanLink(final int type, final String url, final String sid) {
        if (CommonUtils.isNotNull(this.mtShangchaoBean) && CommonUtils.isNotNull(this.mtShangchaoBean.mtHttpLink) && CommonUtils.isNotNull(this.mtShangchaoBean.mtQrcodeUrl)) {
            openShareActivity(1, "分享美团商超红包", this.mtShangchaoBean.mtHttpLink, this.mtShangchaoBean.mtQrcodeUrl);
        } else {
            // The dialog is created only once. A dimAmount of 0.7 darkens the screen behind it,
            // and setCancelable lets the back key dismiss it while a request runs.
            if (this.waitDialog == null) {
                this.waitDialog = new LoadingDialog.Builder(this).create();
                WindowManager.LayoutParams localLayoutParams = this.waitDialog.getWindow().getAttributes();
                localLayoutParams.dimAmount = 0.7F;
                this.waitDialog.getWindow().setAttributes(localLayoutParams);
                this.waitDialog.setCancelable(true);
            }

            // waitDialog is closed by onPause, fetchElmBean.onError and showMeituanLink once
            // its qrcode request has answered.
            this.waitDialog.show();

            // With no cache yet, buildMeituanShareUrl returns a link and also creates
            // mtShangchaoBean with the http link stored in it, plus the app link when
            // meituanInstalled. That is why shareMeituanFallback finds the bean filled right after
            // this call.
            if (CommonUtils.isNull(this.mtShangchaoBean)) {
                String shareUrl = buildMeituanShareUrl(url, type, sid);

                if (CommonUtils.isNotNull(shareUrl)) {
                    shareMeituanFallback(type, sid);
                } else {
                    // This server route runs only when no link could be built locally. The
                    // response's data is stored as the http link before the fallback runs. The
                    // final 1 sits where fetchMeituanBean passes its appType.
                    ApiClient.getInstance().request(new ResultSubscriber() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            if (!MeiTuanActivity.this.isActivityGone()) {
                                Toast.makeText(MeiTuanActivity.this, "网络挤爆了~", Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onNext(Object o) {
                            handleResponse((String) o);
                        }

                        public void handleResponse(String response) {
                            // Returns before caching or launching anything once isActivityGone
                            // reports true, so a late response cannot start a screen after the
                            // user has left.
                            if (MeiTuanActivity.this.isActivityGone())
                                return;
                            Gson gson = new Gson();
                            MeituanBean mrb = gson.fromJson(response, MeituanBean.class);
                            if (type == 4) {
                                MeiTuanActivity.this.cacheMtShangchaoLinks(mrb.data, null, null);
                            } else {

                                MeiTuanActivity.this.cacheMtHongbaoLinks(mrb.data, null, null);
                            }
                            MeiTuanActivity.this.shareMeituanFallback(type, sid);
                        }
                    }, type, sid, 1);
                }
            } else if (CommonUtils.isNull(this.mtShangchaoBean.mtHttpLink)) {
                // Here the bean exists but holds no http link, for example when only the app link
                // or the qrcode was stored earlier. When meituanInstalled and an app link is
                // cached, buildMeituanShareUrl returns that app link. Otherwise it builds and
                // stores a new http link.
                String shareUrl = buildMeituanShareUrl(url, type, sid);

                if (CommonUtils.isNotNull(shareUrl)) {
                    shareMeituanFallback(type, sid);
                } else {
                    ApiClient.getInstance().request(new ResultSubscriber() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            if (!MeiTuanActivity.this.isActivityGone()) {
                                Toast.makeText(MeiTuanActivity.this, "网络挤爆了~", Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onNext(Object o) {
                            handleResponse((String) o);
                        }

                        public void handleResponse(String response) {
                            if (MeiTuanActivity.this.isActivityGone())
                                return;
                            Gson gson = new Gson();
                            MeituanBean mrb = gson.fromJson(response, MeituanBean.class);
                            if (type == 4) {
                                MeiTuanActivity.this.cacheMtShangchaoLinks(mrb.data, null, null);
                            } else {

                                MeiTuanActivity.this.cacheMtHongbaoLinks(mrb.data, null, null);
                            }
                            MeiTuanActivity.this.shareMeituanFallback(type, sid);
                        }
                    }, type, sid, 1);
                }
            } else {
                // The http link is cached but the qrcode is not, so the fallback goes on to
                // request the qrcode.
                shareMeituanFallback(type, sid);
            }
        }
    }

    /**
     * Mirror of shareMeituanLink for the hongbao cache; every type other than 4 reaches it.
     */
    private void shareMeituanHongbaoLink(final int type, final String url, final String sid) {
        if (CommonUtils.isNotNull(this.mtHongbaoBean) && CommonUtils.isNotNull(this.mtHongbaoBean.mtHttpLink) && CommonUtils.isNotNull(this.mtHongbaoBean.mtQrcodeUrl)) {
            openShareActivity(1, "分享美团商超红包", this.mtHongbaoBean.mtHttpLink, this.mtHongbaoBean.mtQrcodeUrl);
        } else {
            if (this.waitDialog == null) {
                this.waitDialog = new LoadingDialog.Builder(this).create();
                WindowManager.LayoutParams localLayoutParams = this.waitDialog.getWindow().getAttributes();
                localLayoutParams.dimAmount = 0.7F;
                this.waitDialog.getWindow().setAttributes(localLayoutParams);
                this.waitDialog.setCancelable(true);
            }

            this.waitDialog.show();

            if (CommonUtils.isNull(this.mtHongbaoBean)) {
                String shareUrl = buildMeituanShareUrl(url, type, sid);

                if (CommonUtils.isNotNull(shareUrl)) {
                    shareMeituanFallback(type, sid);
                } else {
                    ApiClient.getInstance().request(new ResultSubscriber() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            if (!MeiTuanActivity.this.isActivityGone()) {
                                Toast.makeText(MeiTuanActivity.this, "网络挤爆了~", Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onNext(Object o) {
                            handleResponse((String) o);
                        }

                        public void handleResponse(String response) {
                            if (MeiTuanActivity.this.isActivityGone())
                                return;
                            Gson gson = new Gson();
                            MeituanBean mrb = gson.fromJson(response, MeituanBean.class);
                            if (type == 4) {
                                MeiTuanActivity.this.cacheMtShangchaoLinks(mrb.data, null, null);
                            } else {

                                MeiTuanActivity.this.cacheMtHongbaoLinks(mrb.data, null, null);
                            }
                            MeiTuanActivity.this.shareMeituanFallback(type, sid);
                        }
                    }, type, sid, 1);
                }
            } else if (CommonUtils.isNull(this.mtHongbaoBean.mtHttpLink)) {
                String shareUrl = buildMeituanShareUrl(url, type, sid);

                if (CommonUtils.isNotNull(shareUrl)) {
                    shareMeituanFallback(type, sid);
                } else {
                    ApiClient.getInstance().request(new ResultSubscriber() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            if (!MeiTuanActivity.this.isActivityGone()) {
                                Toast.makeText(MeiTuanActivity.this, "网络挤爆了~", Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onNext(Object o) {
                            handleResponse((String) o);
                        }

                        public void handleResponse(String response) {
                            if (MeiTuanActivity.this.isActivityGone())
                                return;
                            Gson gson = new Gson();
                            MeituanBean mrb = gson.fromJson(response, MeituanBean.class);
                            if (type == 4) {
                                MeiTuanActivity.this.cacheMtShangchaoLinks(mrb.data, null, null);
                            } else {

                                MeiTuanActivity.this.cacheMtHongbaoLinks(mrb.data, null, null);
                            }
                            MeiTuanActivity.this.shareMeituanFallback(type, sid);
                        }
                    }, type, sid, 1);
                }
            } else {
                shareMeituanFallback(type, sid);
            }
        }
    }

    /**
     * Opens the share screen at once when the kind's qrcode is already cached. Otherwise
     * showMeituanLink requests the qrcode and opens the screen itself.
     */
    private void shareMeituanFallback(int type, final String sid) {
        if (type == 4) {
            if ((CommonUtils.isNotNull(this.mtShangchaoBean)) && (CommonUtils.isNotNull(this.mtShangchaoBean.mtQrcodeUrl))) {
                openShareActivity(1, "分享美团商超红包", this.mtShangchaoBean.mtHttpLink, this.mtShangchaoBean.mtQrcodeUrl);
            } else
                showMeituanLink(type, sid);
        } else {
            if ((CommonUtils.isNotNull(this.mtHongbaoBean)) && (CommonUtils.isNotNull(this.mtHongbaoBean.mtQrcodeUrl))) {
                openShareActivity(1, "分享美团商超红包", this.mtHongbaoBean.mtHttpLink, this.mtHongbaoBean.mtQrcodeUrl);
            } else
                showMeituanLink(type, sid);
        }
    }

    /**
     * Fetches the qrcode url for the kind and sid and stores it in the empty qrcode slot. The
     * share screen opens only when both the http link and the qrcode are then present; any other
     * outcome ends in a toast.
     */
    private void showMeituanLink(final int type, final String sid) {
        ApiClient.getInstance().requestMeituanQrcode(new ResultSubscriber() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                if (!MeiTuanActivity.this.isActivityGone()) {
                    if (MeiTuanActivity.this.waitDialog != null && MeiTuanActivity.this.waitDialog.isShowing()) MeiTuanActivity.this.waitDialog.dismiss();
                    Toast.makeText(MeiTuanActivity.this, "~网络挤爆了~", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onNext(Object o) {
                handleResponse((String) o);
            }

            public void handleResponse(String response) {
                if (MeiTuanActivity.this.isActivityGone())
                    return;
                Gson gson = new Gson();
                MeituanBean mtps = gson.fromJson(response, MeituanBean.class);
                // waitDialog is dismissed before the cache write, so it closes whether the share
                // screen opens or the toast shows.
                if (MeiTuanActivity.this.waitDialog != null && MeiTuanActivity.this.waitDialog.isShowing()) MeiTuanActivity.this.waitDialog.dismiss();
                if (type == 4) {
                    // Because the cache only fills empty slots, a qrcode cached earlier wins over
                    // mtps.data. The check below therefore reads the bean, not the response.
                    MeiTuanActivity.this.cacheMtShangchaoLinks(null, null, mtps.data);
                    if (CommonUtils.isNotNull(MeiTuanActivity.this.mtShangchaoBean) && CommonUtils.isNotNull(MeiTuanActivity.this.mtShangchaoBean.mtHttpLink) && CommonUtils.isNotNull(MeiTuanActivity.this.mtShangchaoBean.mtQrcodeUrl))
                        MeiTuanActivity.this.openShareActivity(1, "分享美团商超红包", MeiTuanActivity.this.mtShangchaoBean.mtHttpLink, MeiTuanActivity.this.mtShangchaoBean.mtQrcodeUrl);
                    else
                        Toast.makeText(MeiTuanActivity.this, "~参数出错了~", Toast.LENGTH_SHORT).show();
                } else {
                    MeiTuanActivity.this.cacheMtHongbaoLinks(null, null, mtps.data);

                    if (CommonUtils.isNotNull(MeiTuanActivity.this.mtHongbaoBean) && CommonUtils.isNotNull(MeiTuanActivity.this.mtHongbaoBean.mtHttpLink) && CommonUtils.isNotNull(MeiTuanActivity.this.mtHongbaoBean.mtQrcodeUrl))
                        MeiTuanActivity.this.openShareActivity(1, "分享美团红包", MeiTuanActivity.this.mtHongbaoBean.mtHttpLink, MeiTuanActivity.this.mtHongbaoBean.mtQrcodeUrl);
                    else
                        Toast.makeText(MeiTuanActivity.this, "参数出错了~", Toast.LENGTH_SHORT).show();
                }
            }
        }, type, sid);
    }


    /**
     * A missing id is sent as an empty string. The first literal and any unknown type use
     * elmHongbaoBean, and the second literal uses elmFruitBean, matching how fetchElmBean stores
     * the response.
     */
    private void shareElmRedPacket(final TextView tv, String type, String id) {
        if (CommonUtils.isNull(id)) {
            id = "";
        }
        if ("20150318020002597".equals(type)) {

            if ((CommonUtils.isNotNull(this.elmHongbaoBean)) && (CommonUtils.isNotNull(this.elmHongbaoBean.data))) {
                // With a cached bean the share screen opens at once with type 2, click_url as url
                // and wx_qrcode_url as qrurl.
                openShareActivity(2, "分享饿了么红包", this.elmHongbaoBean.data.click_url, this.elmHongbaoBean.data.wx_qrcode_url);
            } else {
                if (this.waitDialog == null) {
                    this.waitDialog = new LoadingDialog.Builder(this).create();
                    WindowManager.LayoutParams localLayoutParams = this.waitDialog.getWindow().getAttributes();
                    localLayoutParams.dimAmount = 0.7F;
                    this.waitDialog.getWindow().setAttributes(localLayoutParams);
                    this.waitDialog.setCancelable(true);
                }
                this.waitDialog.show();

                // onDone runs only after fetchElmBean has stored the parsed bean for this key in
                // elmHongbaoBean, so the field read inside it is the fresh one.
                fetchElmBean(type, id, new SimpleCallback() {
                    @Override
                    public void onDone() {
                        MeiTuanActivity.this.openShareActivity(2, "分享饿了么红包", MeiTuanActivity.this.elmHongbaoBean.data.click_url, MeiTuanActivity.this.elmHongbaoBean.data.wx_qrcode_url);
                    }
                });
            }
        } else if ("20150318020004284".equals(type)) {
            if ((CommonUtils.isNotNull(this.elmFruitBean)) && (CommonUtils.isNotNull(this.elmFruitBean.data))) {
                openShareActivity(2, "分享饿了么果蔬红包", this.elmFruitBean.data.click_url, this.elmFruitBean.data.wx_qrcode_url);
            } else {
                if (this.waitDialog == null) {
                    this.waitDialog = new LoadingDialog.Builder(this).create();
                    WindowManager.LayoutParams localLayoutParams = this.waitDialog.getWindow().getAttributes();
                    localLayoutParams.dimAmount = 0.7F;
                    this.waitDialog.getWindow().setAttributes(localLayoutParams);
                    this.waitDialog.setCancelable(true);
                }
                this.waitDialog.show();

                fetchElmBean(type, id, new SimpleCallback() {
                    @Override
                    public void onDone() {
                        MeiTuanActivity.this.openShareActivity(2, "分享饿了么果蔬红包", MeiTuanActivity.this.elmFruitBean.data.click_url, MeiTuanActivity.this.elmFruitBean.data.wx_qrcode_url);
                    }
                });
            }
        } else {
            if ((CommonUtils.isNotNull(this.elmHongbaoBean)) && (CommonUtils.isNotNull(this.elmHongbaoBean.data))) {
                openShareActivity(2, "分享饿了么红包", this.elmHongbaoBean.data.click_url, this.elmHongbaoBean.data.wx_qrcode_url);
            } else {
                if (this.waitDialog == null) {
                    this.waitDialog = new LoadingDialog.Builder(this).create();
                    WindowManager.LayoutParams localLayoutParams = this.waitDialog.getWindow().getAttributes();
                    localLayoutParams.dimAmount = 0.7F;
                    this.waitDialog.getWindow().setAttributes(localLayoutParams);
                    this.waitDialog.setCancelable(true);
                }
                this.waitDialog.show();

                fetchElmBean(type, id, new SimpleCallback() {
                    @Override
                    public void onDone() {
                        MeiTuanActivity.this.openShareActivity(2, "分享饿了么红包", MeiTuanActivity.this.elmHongbaoBean.data.click_url, MeiTuanActivity.this.elmHongbaoBean.data.wx_qrcode_url);
                    }
                });
            }
        }
    }

    /**
     * Starts CreateShareWMActivity with the extras type, title, url, qrurl and imagelist; type is
     * 1 from the mt paths and 2 from the elm paths. Starting it pauses this activity, which is
     * when a dialog left showing by the caller gets dismissed.
     */
    private void openShareActivity(int type, String title, String key, String imgUrl) {
        Intent share_intent = new Intent(this, CreateShareWMActivity.class);
        share_intent.putExtra("type", type);
        share_intent.putExtra("title", title);
        share_intent.putExtra("url", key);
        share_intent.putExtra("qrurl", imgUrl);
        share_intent.putStringArrayListExtra("imagelist", this.imageList);
        startActivity(share_intent);
    }


    /**
     * Open counterpart of shareElmRedPacket, with the same literal-to-bean mapping and
     * empty-string pid fallback. It shows progressDialog instead and opens short_click_url through
     * openLink instead of the share screen.
     */
    private void openElmRedPacket(final TextView tv, String type, String pid) {
        if (CommonUtils.isNull(pid)) {
            pid = "";
        }
        if ("20150318020002597".equals(type)) {

            if ((CommonUtils.isNotNull(this.elmHongbaoBean)) && (CommonUtils.isNotNull(this.elmHongbaoBean.data))) {
                openLink(this.elmHongbaoBean.data.short_click_url);
            } else {
                if (this.progressDialog == null) {
                    this.progressDialog = new LoadingDialog.Builder(this).create();
                    WindowManager.LayoutParams localLayoutParams = this.progressDialog.getWindow().getAttributes();
                    localLayoutParams.dimAmount = 0.7F;
                    this.progressDialog.getWindow().setAttributes(localLayoutParams);
                    this.progressDialog.setCancelable(true);
                }

                this.progressDialog.show();

                // On failure fetchElmBean.onError dismisses progressDialog and shows a toast, and
                // onDone is never called.
                fetchElmBean(type, pid, new SimpleCallback() {
                    @Override
                    public void onDone() {
                        MeiTuanActivity.this.openLink(MeiTuanActivity.this.elmHongbaoBean.data.short_click_url);
                    }
                });
            }
        } else if ("20150318020004284".equals(type)) {
            if ((CommonUtils.isNotNull(this.elmFruitBean)) && (CommonUtils.isNotNull(this.elmFruitBean.data))) {
                openLink(this.elmFruitBean.data.short_click_url);
            } else {

                if (this.progressDialog == null) {
                    this.progressDialog = new LoadingDialog.Builder(this).create();
                    WindowManager.LayoutParams localLayoutParams = this.progressDialog.getWindow().getAttributes();
                    localLayoutParams.dimAmount = 0.7F;
                    this.progressDialog.getWindow().setAttributes(localLayoutParams);
                    this.progressDialog.setCancelable(true);
                }

                this.progressDialog.show();
                fetchElmBean(type, pid, new SimpleCallback() {
                    @Override
                    public void onDone() {
                        MeiTuanActivity.this.openLink(MeiTuanActivity.this.elmFruitBean.data.short_click_url);
                    }
                });
            }
        } else {
            if ((CommonUtils.isNotNull(this.elmHongbaoBean)) && (CommonUtils.isNotNull(this.elmHongbaoBean.data))) {
                openLink(this.elmHongbaoBean.data.short_click_url);
            } else {
                if (this.progressDialog == null) {
                    this.progressDialog = new LoadingDialog.Builder(this).create();
                    WindowManager.LayoutParams localLayoutParams = this.progressDialog.getWindow().getAttributes();
                    localLayoutParams.dimAmount = 0.7F;
                    this.progressDialog.getWindow().setAttributes(localLayoutParams);
                    this.progressDialog.setCancelable(true);
                }

                this.progressDialog.show();


                fetchElmBean(type, pid, new SimpleCallback() {
                    @Override
                    public void onDone() {
                        MeiTuanActivity.this.openLink(MeiTuanActivity.this.elmHongbaoBean.data.short_click_url);
                    }
                });
            }
        }
    }

    /**
     * Requests elm data for key and pid, parses the JSON with Gson and stores it by key. The
     * second literal goes to elmFruitBean; the first literal and any other key go to
     * elmHongbaoBean. This mapping must stay in step with the callers, whose onDone reads the
     * field written here.
     */
    private void fetchElmBean(final String key, String pid, final SimpleCallback callback) {
        ApiClient.getInstance().requestElmHongbao(new ResultSubscriber() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                // Any of the three flows can reach this error, so every dialog that is showing is
                // dismissed, not just the caller's.
                if (!MeiTuanActivity.this.isActivityGone()) {
                    if (MeiTuanActivity.this.loadingDialog != null) {
                        if (MeiTuanActivity.this.loadingDialog.isShowing()) {
                            MeiTuanActivity.this.loadingDialog.dismiss();
                        }
                    }
                    if (MeiTuanActivity.this.progressDialog != null) {
                        if (MeiTuanActivity.this.progressDialog.isShowing()) {
                            MeiTuanActivity.this.progressDialog.dismiss();
                        }
                    }
                    if (MeiTuanActivity.this.waitDialog != null) {
                        if (MeiTuanActivity.this.waitDialog.isShowing()) {
                            MeiTuanActivity.this.waitDialog.dismiss();
                        }
                    }
                    Toast.makeText(MeiTuanActivity.this, "网络挤爆了~", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onNext(Object o) {
                handleResponse((String) o);
            }

            public void handleResponse(String response) {
                if (MeiTuanActivity.this.isActivityGone())
                    return;
                Gson gson = new Gson();
                // The parsed response replaces the cached bean even when its data is null; the
                // next tap then finds no data and fetches again.
                ElmBean elmBean = gson.fromJson(response, ElmBean.class);
                if ("20150318020002597".equals(key)) {
                    MeiTuanActivity.this.elmHongbaoBean = elmBean;
                } else if ("20150318020004284".equals(key)) {
                    MeiTuanActivity.this.elmFruitBean = elmBean;
                } else {
                    MeiTuanActivity.this.elmHongbaoBean = elmBean;
                }
                // The early return above comes first, so the callback never runs once the activity
                // is gone.
                if (callback != null)
                    callback.onDone();
            }
        }, key, pid);
    }

    /**
     * Shows loadingDialog, waits 1000 ms through tv.postDelayed, then requests a link for type and
     * sid and passes it to openMeituanUrl. The sid and meituanInstalled are read when the delayed
     * task runs, not at the moment of the tap.
     */
    private void fetchMeituanBean(final TextView tv, final int type, final String url) {
        if (this.loadingDialog == null) {
            this.loadingDialog = new LoadingDialog.Builder(this).create();
            WindowManager.LayoutParams localLayoutParams = this.loadingDialog.getWindow().getAttributes();
            localLayoutParams.dimAmount = 0.7F;
            this.loadingDialog.getWindow().setAttributes(localLayoutParams);
            this.loadingDialog.setCancelable(true);
        }

        this.loadingDialog.show();

        tv.postDelayed(new Runnable() {
            @Override
            public void run() {
                final String sid;
                if (CommonUtils.isNull(BaseApplication.currentUser.getIdtkn())) {
                    sid = "3o8bo";
                } else {
                    sid = BaseApplication.currentUser.getIdtkn();
                }

                // appType is 2 when BaseApplication.meituanInstalled is true and 1 otherwise; it
                // goes to request as the last argument.
                int appType = 1;
                if (BaseApplication.meituanInstalled) {
                    appType = 2;
                }
                ApiClient.getInstance().request(new ResultSubscriber() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        if (!MeiTuanActivity.this.isActivityGone()) {
                            // Only this error path dismisses loadingDialog. On success it stays up
                            // until openMeituanUrl starts another screen and onPause runs.
                            if (MeiTuanActivity.this.loadingDialog != null && MeiTuanActivity.this.loadingDialog.isShowing()) MeiTuanActivity.this.loadingDialog.dismiss();
                            Toast.makeText(MeiTuanActivity.this, "网络挤爆了~", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onNext(Object o) {
                        handleResponse((String) o);
                    }

                    public void handleResponse(String response) {
                        if (MeiTuanActivity.this.isActivityGone())
                            return;
                        Gson gson = new Gson();
                        MeituanBean mrb = gson.fromJson(response, MeituanBean.class);
                        // mrb.data is the link to open. The sid and type are passed along so
                        // openMeituanUrl can rebuild a landing-page link if opening fails.
                        MeiTuanActivity.this.openMeituanUrl(mrb.data, sid, type);
                    }
                }, type, sid, appType);
            }
        }, 1000L);
    }

    /**
     * Returns a link to share for the kind in type. A cached link is reused when it fits the
     * install state: the app link when meituanInstalled, the http link otherwise. If there is
     * none, it builds the http link from title, which holds a page URL, plus sid and caches it.
     * When installed it also wraps that link in an imeituan link, caches the result as the app
     * link and returns it instead.
     */
    private String buildMeituanShareUrl(String title, int type, String sid) {
        if (type == 4) {
            if ((BaseApplication.meituanInstalled) && (CommonUtils.isNotNull(this.mtShangchaoBean)) && (CommonUtils.isNotNull(this.mtShangchaoBean.mtAppLink))) {
                return this.mtShangchaoBean.mtAppLink;
            }
            if ((!BaseApplication.meituanInstalled) && (CommonUtils.isNotNull(this.mtShangchaoBean)) && (CommonUtils.isNotNull(this.mtShangchaoBean.mtHttpLink))) {
                return this.mtShangchaoBean.mtHttpLink;
            }

        } else {

            if ((BaseApplication.meituanInstalled) && (CommonUtils.isNotNull(this.mtHongbaoBean)) && (CommonUtils.isNotNull(this.mtHongbaoBean.mtAppLink))) {
                return this.mtHongbaoBean.mtAppLink;
            }
            if ((!BaseApplication.meituanInstalled) && (CommonUtils.isNotNull(this.mtHongbaoBean)) && (CommonUtils.isNotNull(this.mtHongbaoBean.mtHttpLink))) {
                return this.mtHongbaoBean.mtHttpLink;
            }
        }
        String urlKey = null;
        try {
            new Intent(this, BaseWebActivity.class);
            // The page URL and sid are encoded together as one url parameter. For example, a title
            // ending "appkey=K:" with sid "3o8bo" encodes "appkey=K:3o8bo", turning '=' into %3D
            // and ':' into %3A. The sid is then repeated unencoded as &sid=3o8bo.
            urlKey = "https://runion.meituan.com/url?key=YOUR_MEITUAN_APPKEY&url=" + URLEncoder.encode(title + sid, "utf-8") + "&sid=" + sid;

            if (type == 4) {
                cacheMtShangchaoLinks(urlKey, null, null);
            } else {

                cacheMtHongbaoLinks(urlKey, null, null);
            }

            if (BaseApplication.meituanInstalled) {
                // The http link is encoded a second time as the url parameter of the app scheme,
                // so its own escapes change again, %3A becoming %253A. The lch value ends with the
                // same sid.
                urlKey = "imeituan://www.meituan.com/web?url=" + URLEncoder.encode(urlKey, "utf-8") + "&lch=cps:waimai:3:YOUR_MEITUAN_APPKEY:" + sid;

                if (type == 4) {
                    cacheMtShangchaoLinks(null, urlKey, null);
                } else {

                    cacheMtHongbaoLinks(null, urlKey, null);
                }
            }
        } catch (UnsupportedEncodingException e) {
            // A null return sends shareMeituanLink and shareMeituanHongbaoLink to the server
            // request instead of the fallback.
            urlKey = null;
        }
        return urlKey;
    }

    /**
     * Opens the fixed landing page for type in BaseWebActivity, wrapping page URL plus sid the
     * same way buildMeituanShareUrl builds its http link. The title extra also depends on type.
     */
    private void openMeituanWeb(String url, String sid, int type) {
        try {
            String newUrl = null;
            if (type == 4) {
                newUrl = this.mtShangchaoUrl;
            } else {

                newUrl = this.mtHongbaoUrl;
            }

            Intent intent = new Intent(this, BaseWebActivity.class);
            intent.putExtra("url", "https://runion.meituan.com/url?key=YOUR_MEITUAN_APPKEY&url=" + URLEncoder.encode(newUrl + sid, "utf-8") + "&sid=" + sid);

            if (type == 4) {
                intent.putExtra("title", "美团商超生鲜");
            } else {

                intent.putExtra("title", "美团红包");
            }
            startActivity(intent);
        } catch (UnsupportedEncodingException e) {
            // 0 is the value of Toast.LENGTH_SHORT.
            Toast.makeText(this, "连接获取出错了~", 0).show();
        }
    }

    /**
     * Opens a link supplied by the server. When meituanInstalled it is sent as an ACTION_VIEW
     * intent and cached as the app link. Otherwise it loads in BaseWebActivity under the hongbao
     * title for both types and is cached as the http link. Any exception, including startActivity
     * finding no activity to handle the link, drops to the catch, which rebuilds a landing-page
     * link.
     */
    private void openMeituanUrl(String url, String sid, int type) {
        try {
            if (BaseApplication.meituanInstalled) {
                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                Uri oidUrl = Uri.parse(url);
                if (type == 4) {
                    // The link is cached before startActivity, so it stays cached even when
                    // launching it throws.
                    cacheMtShangchaoLinks(null, url, null);
                } else {

                    cacheMtHongbaoLinks(null, url, null);
                }

                intent.setData(oidUrl);
                startActivity(intent);
            } else {

                Intent intent = new Intent(this, BaseWebActivity.class);
                intent.putExtra("title", "美团红包");
                if (type == 4) {
                    cacheMtShangchaoLinks(url, null, null);
                } else {
                    cacheMtHongbaoLinks(url, null, null);
                }
                intent.putExtra("url", url);
                startActivity(intent);
            }
        } catch (Exception e) {
            // Opening the app link failed: fall back to the web page
            try {
                String newUrl = null;
                if (type == 4) {
                    newUrl = this.mtShangchaoUrl;
                } else {

                    newUrl = this.mtHongbaoUrl;
                }

                Intent intent = new Intent(this, BaseWebActivity.class);
                url = "https://runion.meituan.com/url?key=YOUR_MEITUAN_APPKEY&url=" + URLEncoder.encode(newUrl + sid, "utf-8") + "&sid=" + sid;

                if (type == 4) {
                    // In the not-installed path the http slot may already hold url from the try
                    // block. In that case this call keeps the old value, and the rebuilt link is
                    // opened but not cached.
                    cacheMtShangchaoLinks(url, null, null);
                } else {
                    cacheMtHongbaoLinks(url, null, null);
                }

                intent.putExtra("url", url);
                if (type == 4) {
                    intent.putExtra("title", "美团商超生鲜");
                } else {

                    intent.putExtra("title", "美团红包");
                }
                startActivity(intent);
            } catch (UnsupportedEncodingException e1) {
                Toast.makeText(this, "连接获取出错了~", 0).show();
            }
        }
    }

    /**
     * Dismisses whichever of the three dialogs is showing. The success paths leave their dialog
     * up, so this is where it closes once the next screen opens over the activity.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (this.loadingDialog != null) {
            if (this.loadingDialog.isShowing()) {
                this.loadingDialog.dismiss();
            }
        }
        if (this.progressDialog != null) {
            if (this.progressDialog.isShowing()) {
                this.progressDialog.dismiss();
            }
        }
        if (this.waitDialog != null) {
            if (this.waitDialog.isShowing()) {
                this.waitDialog.dismiss();
            }
        }
    }

}
