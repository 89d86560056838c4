package com.drasato.sq.api;

import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.Url;
import rx.Observable;

/**
 * The app's backend, as ApiClient calls it: every answer is a JSON String (StringConverterFactory),
 * parsed by the caller into the bean named below. Paths are relative to ApiClient.BASE_URL; the
 * stand-in backend (stubs/server) serves each path that has a caller.
 * <pre>
 * caller (file:call)                                        ApiClient overload          path                       bean
 * MainActivity, WelcomeActivity, BaseActivity, BaseFragment,
 *   BaseApplication: init config                           request4()                  api/init                   initDatas
 * ClassifyFragment: categories                             request2()                  api/classify               Classify
 * CateFragment.requestCategory, JiuFragment.requestCateItems request(int,S,S)          api/items/category         CateBean
 * CateFragment: lanmu                                      request7(S)                 api/lanmu                  LanMuBean
 * SearchActivity, SearchExActivity: search                 request(int,S,S,S)          api/items/search           Item
 * SearchActivity/SearchExActivity: supplement, fallback    request2(int,S,S)           api/items/search/more      Item
 * SearchActivity/SearchExActivity: platform, other         request3(int,S,S)           api/items/search/platform  Item
 * SearchActivity: hot searches                             request5()                  api/search/hot             DaJiaSou
 * SearchActivity: suggestions                              request(S)                  api/search/suggest         Suggestion
 * Detail*, DetailLanmuItemActivity: relevant items         request(9S,int,int)         api/items/relevant         Item
 * Detail*, DetailLanmu, SimilarActivity: similar items     request(S,int,S,S,S,int,int) api/items/similar         Samiler
 * SimilarActivity: same items of a tid                     request(S,S)                api/items/same             Item
 * Detail*, BaseActivity, CateFragment, JiuFragment, AlibcWeb,
 *   AlibcCart, CartCollectFragment(2): coupon / high info  request2(S,S)               api/item/high              High
 * DetailExActivity: high commission with pid               request3(S,S,S)             api/item/high              High
 * AlibcCart, CartCollectFragment(2): item info             request3(S,S)               api/item/info              ItemOne
 * CreateShare*, DetailLanmu: kouling                       request(S,S,S)              api/item/kouling           KouLing
 * HongBaoActivity: red packets                             request3()                  api/hongbao/list           Chongbao
 * HongBaoActivity, BaseFragment: one red packet by tag     request2(S)                 api/hongbao/share          Chongbao
 * BindMobileActivity: login by taobao user id              request8(S)                 api/user/login             ResultData
 * BindMobileActivity: bind mobile                          request(9S,int,3S)          cregister/bindmobile       ResultData
 * OauthWebChromeClient: taobao token to relation id        request3(S)                 api/user/relation          OauthQdHyBean
 * AuserFragment_f: user menu                               request()                   api/user/menu              Cuser
 * AuserFragment: user centre                               request(S,int)              api/user/center            CuserEx
 * AuserFragment: user tabs                                 request2(S,S,S)             api/user/tabs              UserTabsBean
 * AuserFragment: channel                                   request(S,S,S,S)            api/user/channel           -
 * DetailExActivity: installed apps                         request(S,S,int,S,S)        api/user/apps              ResultData
 * FanliOrderActivity: rebate orders                        request(S,int,int,int,S,S)  api/user/orders            OrderList
 * FansOrderActivity: fans' orders                          request2(S,int,int,int,S,S) api/user/fansorders        OrderList
 * MyfansActivity: fans                                     request(S,int,int,S,S)      api/user/fans              Myfans
 * MoneyListActivity: withdrawals                           request2(S,int,int,S,S)     api/user/withdrawals       MoneyList
 * MoneyLogsActivity: fund log                              request3(S,int,int,S,S)     api/user/moneylogs         MoneyLogs
 * TiXianActivity: withdraw                                 request(S,S,S,S,S)          api/user/withdraw          ResultData
 * InviteDialog(DialogInvite): inviter by code or mobile    request6(S)                 api/user/inviter           ResultData
 * InviteDialog(DialogInvite): bind inviter                 request(S,S,S,int,S)        api/user/bindinvite        ResultData
 * MeiTuanActivity: meituan link                            request(int,S,int)          api/meituan/link           MeituanBean
 * MeiTuanActivity: meituan qrcode                          requestMeituanQrcode(int,S) api/meituan/qrcode         MeituanBean
 * MeiTuanActivity: ele.me red packet                       requestElmHongbao(S,S)      api/elm/hongbao            ElmBean
 * Detail*, DetailLanmu, BindMobile, BindAlipayno,
 *   UpdateAlipayno: absolute url (cregister/... pages)     request4(S)                 (the url)                  descBody, tbDetail, ResultData
 * </pre>
 * The methods after "No caller" are ApiClient overloads that no code calls; the stand-in does not
 * serve their paths.
 */
public interface ApiService {

    @GET("api/items/relevant")
    Observable<String> searchGoods(@Query("tool") String tool, @Query("plat") String plat, @Query("network") String network,
                                        @Query("ip") String ip, @Query("nick") String nick, @Query("userid") String userid,
                                        @Query("udid") String udid, @Query("package_name") String packageName,
                                        @Query("device") String device, @Query("personal") int personal, @Query("size") int size);

    @GET("api/items/similar")
    Observable<String> searchCoupons(@Query("tid") String tid, @Query("cid") int cid, @Query("seo_keys") String seoKeys,
                                       @Query("id") String id, @Query("title") String title, @Query("page") int page,
                                       @Query("size") int size);

    @GET("api/items/category")
    Observable<String> getBizop(@Query("page") int page, @Query("cate") String cate, @Query("sort") String sort);

    @GET("api/search/suggest")
    Observable<String> getSearchSuggest(@Query("keyword") String keyword);

    @GET("api/items/search/more")
    Observable<String> postBizop(@Query("page") int page, @Query("keyword") String keyword, @Query("platform") String platform);

    @GET("api/user/menu")
    Observable<String> getHomeData();

    @GET("api/user/center")
    Observable<String> getCategoryGoods(@Query("utoken") String utoken, @Query("rank") int rank);

    @GET("api/item/kouling")
    Observable<String> getUserAction(@Query("title") String title, @Query("url") String url, @Query("source") String source);

    @GET("api/user/channel")
    Observable<String> getItemHistory(@Query("utoken") String utoken, @Query("time") String time, @Query("sign") String sign,
                                     @Query("channel") String channel);

    @GET("api/user/apps")
    Observable<String> submitItemAction(@Query("utoken") String utoken, @Query("time") String time, @Query("rank") int rank,
                                  @Query("apps") String apps, @Query("sign") String sign);

    @GET("api/user/withdraw")
    Observable<String> convertGoodsLink(@Query("utoken") String utoken, @Query("time") String time, @Query("sign") String sign,
                                @Query("money") String money, @Query("alipayno") String alipayno);

    @GET("api/user/orders")
    Observable<String> getSortedGoods(@Query("utoken") String utoken, @Query("page") int page, @Query("size") int size,
                                       @Query("type") int type, @Query("time") String time, @Query("sign") String sign);

    @GET("api/user/fansorders")
    Observable<String> getSortedHotGoods(@Query("utoken") String utoken, @Query("page") int page, @Query("size") int size,
                                     @Query("type") int type, @Query("time") String time, @Query("sign") String sign);

    @GET("api/user/fans")
    Observable<String> getCatGoods(@Query("utoken") String utoken, @Query("page") int page, @Query("size") int size,
                               @Query("time") String time, @Query("sign") String sign);

    @GET("api/user/withdrawals")
    Observable<String> getCatHotGoods(@Query("utoken") String utoken, @Query("page") int page, @Query("size") int size,
                                      @Query("time") String time, @Query("sign") String sign);

    @GET("api/user/moneylogs")
    Observable<String> getCatNewGoods(@Query("utoken") String utoken, @Query("page") int page, @Query("size") int size,
                                   @Query("time") String time, @Query("sign") String sign);

    @GET("api/classify")
    Observable<String> getCategories();

    @GET("api/hongbao/list")
    Observable<String> getBanners();

    @GET("api/hongbao/share")
    Observable<String> getPidInfo(@Query("tag") String tag);

    @GET("api/user/relation")
    Observable<String> parseTkl(@Query("access_token") String accessToken);

    @GET("api/init")
    Observable<String> getAppConfig();

    @GET("api/user/tabs")
    Observable<String> checkVersion(@Query("utoken") String utoken, @Query("time") String time, @Query("sign") String sign);

    @GET
    Observable<String> getUrl(@Url String url);

    @GET("cregister/bindmobile")
    Observable<String> searchRushGoods(@Query("mb") String mobile, @Query("verify") String verify, @Query("token") String token,
                                  @Query("channel") String channel, @Query("tuid") String tuid, @Query("pid") String pid,
                                  @Query("tord") String tord, @Query("nick") String nick, @Query("time") String time,
                                  @Query("rank") int rank, @Query("sign") String sign, @Query("apps") String apps,
                                  @Query("tavurl") String tavurl);

    @POST
    Observable<String> postUrl(@Url String url);

    @GET("api/user/inviter")
    Observable<String> getMeta(@Query("code") String code);

    @GET("api/user/bindinvite")
    Observable<String> setRushReminder(@Query("time") String time, @Query("utoken") String utoken, @Query("code") String code,
                                   @Query("uid") int uid, @Query("sign") String sign);

    @GET("api/items/search")
    Observable<String> getShopsByProvince(@Query("page") int page, @Query("sort") String sort, @Query("keyword") String keyword,
                                   @Query("cate") String cate);

    @GET("api/items/same")
    Observable<String> getTrade(@Query("tid") String tid, @Query("sort") String sort);

    @GET("api/items/search/platform")
    Observable<String> getShopsByCountry(@Query("page") int page, @Query("keyword") String keyword, @Query("platform") String platform);

    @GET("api/item/high")
    Observable<String> bindTrade(@Query("tid") String tid, @Query("couponid") String couponId);

    @GET("api/item/high")
    Observable<String> bindTradeMobile(@Query("tid") String tid, @Query("couponid") String couponId, @Query("pid") String pid);

    @GET("api/item/info")
    Observable<String> bindMobile(@Query("source") String source, @Query("tid") String tid);

    @GET("api/lanmu")
    Observable<String> getByType(@Query("cate") String cate);

    @GET("api/search/hot")
    Observable<String> getNotices();

    @GET("api/user/login")
    Observable<String> checkTkl(@Query("tuid") String tuid);

    @GET("api/meituan/link")
    Observable<String> getTradeByUser(@Query("type") int type, @Query("sid") String sid, @Query("app") int app);

    @GET("api/meituan/qrcode")
    Observable<String> getMeituanQrcode(@Query("type") int type, @Query("sid") String sid);

    @GET("api/elm/hongbao")
    Observable<String> getElmHongbao(@Query("key") String key, @Query("pid") String pid);

    // No caller: the overloads of ApiClient that nothing calls.

    @GET("api/item/action")
    Observable<String> queryItemAction(@Query("action") String action, @Query("key") String key, @Query("value") String value,
                                       @Query("page") int page);

    @GET("api/user/trade")
    Observable<String> getUserTrade(@Query("type") int type, @Query("uid") String uid, @Query("trade_id") String tradeId);

    @GET("api/type/page")
    Observable<String> getTypePage(@Query("type") int type, @Query("page") int page);

    @GET("api/user/page")
    Observable<String> getUserPage(@Query("uid") int uid, @Query("page") int page);

    @GET("api/type/list")
    Observable<String> getTypeList(@Query("type") int type, @Query("page") int page, @Query("limit") int limit);

    @GET("api/type/hot")
    Observable<String> getHotTypeList(@Query("type") int type, @Query("page") int page, @Query("limit") int limit);

    @GET("api/category/items")
    Observable<String> getCategoryItems(@Query("category_id") int categoryId, @Query("page") int page, @Query("limit") int limit,
                                        @Query("cat_id") int catId, @Query("and_condition") int andCondition);

    @GET("api/user/trade/type")
    Observable<String> getUserTradeByType(@Query("uid") int uid, @Query("type") int type, @Query("trade_id") int tradeId);

    @GET("api/user/type")
    Observable<String> getUserByType(@Query("type") int type, @Query("uid") int uid);

    @GET("api/activities")
    Observable<String> getActivities();

    @GET("api/tabs")
    Observable<String> getTabs();

    @GET("api/splash")
    Observable<String> getSplash();

    @GET("api/tkl/decode")
    Observable<String> decodeTkl(@Query("tkl") String tkl);

    @GET("api/tkl/query")
    Observable<String> queryTkl(@Query("tkl") String tkl);
}
