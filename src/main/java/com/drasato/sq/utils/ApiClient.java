/*
 * Wraps one Retrofit-generated ApiService in a set of RxJava 1 helper methods, each of which
 * starts one call at once and delivers its String result to the caller's Subscriber. Shared use
 * goes through getInstance, whose lazily built client points at BASE_URL and carries an
 * interceptor that can attach a stored cookie to one request and capture one from one response,
 * switched by the static sendCookie and saveCookie flags. A caller therefore sets saveCookie
 * before the call whose response holds the cookie, and sets sendCookie before the call that must
 * carry it. The public constructor builds a separate client for any base URL that only adds the
 * user-agent header. Every helper follows the same path: ApiService builds the Observable, the
 * work runs on the IO scheduler, and results reach the Subscriber on the Android main thread.
 */
package com.drasato.sq.utils;

import java.io.IOException;
import java.net.Proxy;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import com.drasato.sq.api.ApiService;
import com.drasato.sq.net.StringConverterFactory;

public class ApiClient {
    /**
     * Read only when the singleton is first built, so assigning a new value after the first
     * getInstance call does not move the shared client; use the public constructor for another
     * host. Retrofit rejects a base URL whose path does not end in '/', so keep the trailing
     * slash.
     */
    public static String BASE_URL = "https://wap.coupons.example/";
    /**
     * One-shot request flag shared by every thread issuing calls. When it is true and a cookie is
     * stored, the next request through the singleton carries that cookie and the interceptor
     * resets the flag. While no cookie is stored, the flag stays set.
     */
    public static boolean sendCookie = false;
    /**
     * One-shot response flag. The next response through the singleton's interceptor is searched
     * for Set-Cookie, and the flag is reset whether or not such a header was found.
     */
    public static boolean saveCookie = false;
    /**
     * Applies to connecting only; read and write timeouts stay at OkHttp's defaults. For example,
     * if the host never accepts the connection, the call fails after 28 seconds and the Subscriber
     * gets onError on the main thread.
     */
    private static final int TIMEOUT_SECONDS = 28;

    /**
     * Holder idiom: INSTANCE is created the first time getInstance touches this class, and JVM
     * class initialization runs that creation once even when several threads call getInstance
     * together.
     */
    private static class SingletonHolder {
        private static final ApiClient INSTANCE = new ApiClient();
    }

    private Retrofit retrofit;
    /**
     * Retrofit proxy for ApiService, created once per client and reused by every helper below.
     */
    private ApiService apiService;
    /**
     * Holds the whole first Set-Cookie header value, attributes included. It is static and so
     * shared by all ApiClient objects, but only the singleton's interceptor reads or writes it. It
     * is null until a response has been captured.
     */
    private static String cookie;
    /**
     * Used only by SingletonHolder, so this cookie-aware client exists once per process.
     */
    private ApiClient() {
        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
        // NO_PROXY sends connections straight to the host, even when the device has a proxy
        // configured (the kind NetworkUtils.checkProxy detects).
        clientBuilder.proxy(Proxy.NO_PROXY).connectTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS);
        // Sends the stored cookie once when sendCookie is set, and stores the first Set-Cookie once when saveCookie is set
        clientBuilder.addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request request = chain.request();
                Request.Builder builder = null;
                // When a cookie is due but none is stored yet, this branch is skipped and
                // sendCookie stays true. The cookie is then attached to the first request made
                // after one is saved.
                if (sendCookie && CommonUtils.isNotEmpty(cookie)) {
                    sendCookie = false;
                    // addHeader appends rather than replaces, so a request that already has a
                    // cookie header ends up with both values.
                    builder = request.newBuilder()
                            .addHeader("user-agent", "app/shopper")
                            .addHeader("cookie", cookie);
                } else {
                    // Application interceptors run before OkHttp fills in its default headers, and
                    // OkHttp adds its own User-Agent only when none is present, so this value is
                    // the one the server sees.
                    builder = request.newBuilder()
                            .addHeader("user-agent", "app/shopper");
                }
                request = builder.build();
                // Capture happens after the full exchange, so the cookie is taken from the final
                // response returned to the caller.
                Response response = chain.proceed(request);
                if (saveCookie) {
                    // values returns every Set-Cookie header in order, and only the first is kept
                    // verbatim. Example: headers "a=1; Path=/" then "b=2" make cookie "a=1;
                    // Path=/", and a later request with sendCookie set sends exactly that string
                    // as its cookie header.
                    List<String> cookies = response.headers().values("Set-Cookie");
                    if (CommonUtils.isNotEmpty(cookies) && cookies.size() > 0) {
                        cookie = cookies.get(0);
                    }
                    // Sits outside the inner if, so a response with no Set-Cookie still uses up
                    // the flag; set saveCookie again before retrying.
                    saveCookie = false;
                }
                return response;
            }
        });
        // Only StringConverterFactory is registered, so every ApiService return type must be one
        // it can produce. The helpers all expect String. RxJavaCallAdapterFactory is what lets
        // ApiService methods return Observables.
        this.retrofit = new Retrofit.Builder()
                .client(clientBuilder.build())
                .addConverterFactory(new StringConverterFactory())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .baseUrl(BASE_URL)
                .build();
        apiService = retrofit.create(ApiService.class);
    }

    /**
     * Builds a separate client for any host, with a new OkHttpClient on each call. It keeps the
     * same timeout and no-proxy setup, but its interceptor only adds user-agent, so sendCookie,
     * saveCookie and the stored cookie have no effect on calls made through it.
     */
    public ApiClient(String baseUrl) {
        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
        clientBuilder.proxy(Proxy.NO_PROXY).connectTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS);
        clientBuilder.addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                return chain.proceed(chain.request().newBuilder()
                        .addHeader("user-agent", "app/shopper")
                        .build());
            }
        });
        this.retrofit = new Retrofit.Builder()
                .client(clientBuilder.build())
                .addConverterFactory(new StringConverterFactory())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .baseUrl(baseUrl)
                .build();
        apiService = retrofit.create(ApiService.class);
    }

    /**
     * The first call builds the client from the current BASE_URL; later calls return that same
     * object.
     */
    public static ApiClient getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Calling any helper subscribes immediately, which starts the request. subscribeOn(io) runs
     * the call on the IO pool. unsubscribeOn(io) moves the teardown of the underlying call off the
     * thread that unsubscribes. observeOn(mainThread) delivers onNext, onError and onCompleted
     * where views may be touched. Nothing is returned: to cancel, unsubscribe the Subscriber
     * passed in, which in RxJava 1 is itself a Subscription. This overload, with nine Strings and
     * two trailing ints, calls searchGoods.
     */
    public void request(Subscriber<String> observer, String plat,String key, String page, String size,String keyword,String mSort, String bizoid,  String type,String typeId, int istmall, int isCoupon) {
        apiService.searchGoods(plat, key,page,size, keyword,mSort,bizoid,type,typeId, istmall, isCoupon)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    /**
     * Chosen by its mix of String and int positions; the seven values go to searchCoupons in the
     * order given.
     */
    public void request(Subscriber<String> observer, String key, int super_coupon, String is_txk,String coupon_bucket,String size, int deliver_type, int page) {
        apiService.searchCoupons(key,super_coupon,is_txk,coupon_bucket,size, deliver_type, page)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    /**
     * Has the same parameter types as request2 below. The two differ only by name: this one calls
     * getBizop and request2 calls postBizop with identical arguments.
     */
    public void request(Subscriber<String> observer,int type, String bizop, String form) {
        apiService.getBizop(type,bizop,form)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    /**
     * Many helpers take just (Subscriber, String): request for suggestions, request2 to request8,
     * request9 and request10. Only the name picks the endpoint, so a wrong suffix still compiles
     * and hits another endpoint.
     */
    public void request(Subscriber<String> observer, String searchkey) {
        apiService.getSearchSuggest(searchkey)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    public void request2(Subscriber<String> observer, int type, String bizop, String form) {
        apiService.postBizop(type,bizop,form)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    /**
     * The no-argument helpers are told apart only by suffix: request calls getHomeData, request2
     * getCategories, request3 getBanners, request4 getAppConfig, request5 getNotices, request6
     * getActivities, request7 getTabs and request8 getSplash.
     */
    public void request(Subscriber<String> observer) {
        apiService.getHomeData()
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }
    public void request(Subscriber<String> observer, String catid, int type) {
        apiService.getCategoryGoods(catid,type)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }


    /**
     * Three-String helpers that share this signature are request here (getUserAction), request2
     * (checkVersion) and request3 (bindTradeMobile). Check the name before passing arguments.
     */
    public void request(Subscriber<String> observer, String action,String finxkey, String uname) {
        apiService.getUserAction(action,finxkey,uname)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    public void request(Subscriber<String> observer, String action,String numiid, String date,String style) {
        apiService.getItemHistory(action,numiid,date,style)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    /**
     * Distinct from the four-String-plus-int overload below by the int in third position: (String,
     * String, int, String, String) goes to submitItemAction.
     */
    public void request(Subscriber<String> observer, String action, String key, int type, String value, String extra) {
        apiService.submitItemAction(action, key, type, value, extra)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    /**
     * (String, String, String, int) goes to queryItemAction; moving the page elsewhere in the list
     * selects a different overload or fails to compile.
     */
    public void request(Subscriber<String> observer, String action, String key, String value, int page) {
        apiService.queryItemAction(action, key, value, page)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    /**
     * Five Strings selects convertGoodsLink, with the arguments passed through unchanged and in
     * order.
     */
    public void request(Subscriber<String> observer, String action,String finxkey, String uname,String goods_link, String token) {
        apiService.convertGoodsLink(action,finxkey,uname, goods_link, token)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    /**
     * Same parameter list as request2 below: this one calls getSortedGoods, request2 calls
     * getSortedHotGoods.
     */
    public void request(Subscriber<String> observer, String action,int sort, int page, int cat,String show_buy,String smallpic) {
        apiService.getSortedGoods(action, sort, page, cat, show_buy,smallpic)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    public void request2(Subscriber<String> observer, String action,int sort, int page, int cat,String show_buy,String smallpic) {
        apiService.getSortedHotGoods(action, sort, page, cat, show_buy,smallpic)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    /**
     * request, request2 and request3 with this parameter list call getCatGoods, getCatHotGoods and
     * getCatNewGoods respectively.
     */
    public void request(Subscriber<String> observer, String action, int page, int cat,String show_buy,String smallpic) {
        apiService.getCatGoods(action, page, cat, show_buy,smallpic)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    public void request2(Subscriber<String> observer, String action, int page, int cat,String show_buy,String smallpic) {
        apiService.getCatHotGoods(action, page, cat, show_buy,smallpic)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    public void request3(Subscriber<String> observer, String action, int page, int cat,String show_buy,String smallpic) {
        apiService.getCatNewGoods(action, page, cat, show_buy,smallpic)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    public void request2(Subscriber<String> observer) {
        apiService.getCategories()
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    public void request3(Subscriber<String> observer) {
        apiService.getBanners()
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    public void request2(Subscriber<String> observer, String pid) {
        apiService.getPidInfo(pid)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    public void request3(Subscriber<String> observer, String tkl) {
        apiService.parseTkl(tkl)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    public void request4(Subscriber<String> observer) {
        apiService.getAppConfig()
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    public void request2(Subscriber<String> observer, String action, String platform, String version) {
        apiService.checkVersion(action, platform, version)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    /**
     * request4 and request5 both take one url string; this one calls getUrl, request5 calls
     * postUrl.
     */
    public void request4(Subscriber<String> observer, String url) {
        apiService.getUrl(url)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    /**
     * The longest overload: twelve Strings with isrush as the only int, all forwarded to
     * searchRushGoods in the order declared here.
     */
    public void request(Subscriber<String> observer, String plat, String key, String page, String size, String source, String order, String upid, String isstart, String isbuy,int isrush, String goodstype, String itemtype, String startitem) {
        apiService.searchRushGoods(plat, key,page,size, source,order,upid, isstart,isbuy, isrush, goodstype, itemtype, startitem)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    public void request5(Subscriber<String> observer, String url) {
        apiService.postUrl(url)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    public void request6(Subscriber<String> observer, String meta) {
        apiService.getMeta(meta)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    /**
     * (String, String, String, int, String) goes to setRushReminder.
     */
    public void request(Subscriber<String> observer, String changci, String huodong_id, String title, int rush_status, String rush_reminded) {
        apiService.setRushReminder(changci, huodong_id,title,rush_status, rush_reminded)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    /**
     * Four-argument variant that also takes province; request3 below stops at country and calls
     * getShopsByCountry.
     */
    public void request(Subscriber<String> observer, int type, String shopname, String country, String province) {
        apiService.getShopsByProvince(type, shopname,country, province)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    /**
     * (String, String) is shared with request2 (bindTrade) and request3 (bindMobile); this one
     * calls getTrade.
     */
    public void request(Subscriber<String> observer, String type, String trade_id) {
        apiService.getTrade(type, trade_id)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    public void request3(Subscriber<String> observer, int type, String shopname, String country) {
        apiService.getShopsByCountry(type, shopname,country)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    /**
     * (int, String, String) selects getUserTrade.
     */
    public void request4(Subscriber<String> observer, int type, String uid, String trade_id) {
        apiService.getUserTrade(type, uid,trade_id)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }
    public void request2(Subscriber<String> observer, String uid, String trade_id) {
        apiService.bindTrade(uid,trade_id)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    public void request3(Subscriber<String> observer, String trade_id, String mobile, String type) {
        apiService.bindTradeMobile(trade_id, mobile,type)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    public void request3(Subscriber<String> observer, String uid, String mobile) {
        apiService.bindMobile(uid, mobile)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }
    public void request7(Subscriber<String> observer, String type) {
        apiService.getByType(type)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    public void request5(Subscriber<String> observer) {
        apiService.getNotices()
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    /**
     * Always asks getTypePage for page 6. Example: request(observer, 3) sends the same arguments
     * as request(observer, 3, 6) further below.
     */
    public void request(Subscriber<String> observer, int type) {
        apiService.getTypePage(type, 6)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    public void request8(Subscriber<String> observer, String tkl) {
        apiService.checkTkl(tkl)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }
    /**
     * Same ApiService method as the one-int overload above, but the caller chooses the page.
     */
    public void request(Subscriber<String> observer, int type, int page) {
        apiService.getTypePage(type, page)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    /**
     * Both ints share a type with request(type, page) and request3(type, uid), so swapping names
     * or argument order compiles and silently changes what is sent.
     */
    public void request2(Subscriber<String> observer, int uid, int page) {
        apiService.getUserPage(uid, page)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    /**
     * Three-int helpers: request calls getTypeList, request2 getHotTypeList, and request3
     * getUserTradeByType with uid, type and trade_id in that order.
     */
    public void request(Subscriber<String> observer, int type, int page, int limit) {
        apiService.getTypeList(type, page,limit)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    public void request2(Subscriber<String> observer, int type, int page, int limit) {
        apiService.getHotTypeList(type, page,limit)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    /**
     * Five ints, forwarded unchanged to getCategoryItems.
     */
    public void request(Subscriber<String> observer, int categoryId, int page, int limit,int cat_id, int and_condition) {
        apiService.getCategoryItems(categoryId, page,limit,cat_id, and_condition)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    public void request3(Subscriber<String> observer, int uid, int type, int trade_id) {
        apiService.getUserTradeByType(uid, type,trade_id)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    /**
     * Takes type first and uid second, the reverse of request2(uid, page) above.
     */
    public void request3(Subscriber<String> observer, int type, int uid) {
        apiService.getUserByType(type, uid)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    /**
     * (int, String, int) selects getTradeByUser.
     */
    public void request(Subscriber<String> observer, int uid, String trade_id, int type) {
        apiService.getTradeByUser(uid, trade_id,type)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    public void request6(Subscriber<String> observer) {
        apiService.getActivities()
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    public void request7(Subscriber<String> observer) {
        apiService.getTabs()
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    public void request8(Subscriber<String> observer) {
        apiService.getSplash()
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    /**
     * request3, request8, request9 and request10 all take the same single String and call
     * parseTkl, checkTkl, decodeTkl and queryTkl respectively.
     */
    public void request9(Subscriber<String> observer, String tkl) {
        apiService.decodeTkl(tkl)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    public void request10(Subscriber<String> observer, String tkl) {
        apiService.queryTkl(tkl)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    /**
     * Named helpers such as this one and the next are told apart by name rather than by suffix;
     * each forwards its arguments unchanged.
     */
    public void requestMeituanQrcode(Subscriber<String> observer, int type, String sid) {
        apiService.getMeituanQrcode(type, sid)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    public void requestElmHongbao(Subscriber<String> observer, String key, String pid) {
        apiService.getElmHongbao(key, pid)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }
}
