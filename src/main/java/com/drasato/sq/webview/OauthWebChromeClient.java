/*
 * Drives an authorization flow by watching page progress. When the authorize page is fully loaded,
 * it clicks the page's first button by script. When the redirect page carrying access_token loads,
 * it extracts the token and sends it to the server once. The response sets the current user's
 * relation id or error message, and the loading indicator is dismissed after a response or an
 * error. The view must be an OauthTaobaoWebView, whose fields hold the flow's state until reset.
 */
package com.drasato.sq.webview;

import rx.Subscriber;

import android.content.Context;
import android.util.Log;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.google.gson.Gson;
import com.drasato.sq.base.BaseApplication;
import com.drasato.sq.bean.OauthQdHyBean;
import com.drasato.sq.utils.ApiClient;
import com.drasato.sq.utils.CommonUtils;

import java.util.Map;

public class OauthWebChromeClient extends  WebChromeClient {
     public boolean debugEnabled=false;

    private Context context;
    public OauthWebChromeClient(Context context) {
        super();
        this.context = context;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        if(debugEnabled)
        Log.e("》》》》》onProgressChanged",String.valueOf(newProgress));

        String url=view.getUrl();

        // Both branches wait for 100 percent so the script and the parsing run on a loaded page.
        // Progress can reach 100 more than once, which the view's flags guard against.
        if(newProgress==100&&url.contains("oauth.taobao.com/authorize")){
          OauthTaobaoWebView authTaobaoWebView=((OauthTaobaoWebView)view);

          if(!authTaobaoWebView.clickSent) {
            authTaobaoWebView.clickSent=true;

              if(debugEnabled)
            Log.e("~~~~~~~~~~~~~~~~~~~~~~~", "newProgress == " + "javascript:document.getElementsByTagName(\"button\")[0].click();");
            // Clicks the first button element in the page's DOM.
            view.loadUrl("javascript:document.getElementsByTagName(\"button\")[0].click();");

          }

        }else if(newProgress==100&&url.contains("oauth.taobao.com/oauth2?view=wap#access_token=")){
          OauthTaobaoWebView authTaobaoWebView=((OauthTaobaoWebView)view);
          if(CommonUtils.isNull(authTaobaoWebView.authToken)) {
            // The token sits in the fragment, so '#' becomes '&' to parse it as a query parameter.
            // Example: ...?view=wap#access_token=abc&x=1 becomes
            // ...?view=wap&access_token=abc&x=1, which yields access_token=abc.
            Map<String, String> parseTokenQuery = CommonUtils.parseUrlParams(url.replace("#", "&"));
            if (parseTokenQuery.containsKey("access_token")) {
              authTaobaoWebView.authToken=parseTokenQuery.get("access_token");
            }
          }

          // tokenRequested is set before the request, so a repeated 100 progress event does not
          // send the token again.
          if(CommonUtils.isNotNull(authTaobaoWebView.authToken)&&!authTaobaoWebView.tokenRequested) {
            authTaobaoWebView.tokenRequested=true;

            ApiClient.getInstance().request3(new Subscriber() {
              @Override
              public void onNext(Object responseObject) {
                handleResponse((String) responseObject);
              }

              @Override
              public void onCompleted() {

              }

              @Override
              public void onError(Throwable e) {
                // On failure the message is stored on the current user rather than shown here.
                BaseApplication.currentUser.errorMsg = "开启返利失败[FL002]!";
                CommonUtils.dismissLoading(context);
              }

              public void handleResponse(String json) {

                OauthQdHyBean qdHyBean = new Gson().fromJson(json,OauthQdHyBean.class);
                // If relation_id is present, it is saved and any old error is cleared. Otherwise a
                // sub_msg from the server becomes the error, and if neither exists, errorMsg keeps
                // its previous value.
                if(CommonUtils.isNotNull(qdHyBean.datas) && CommonUtils.isNotNull(qdHyBean.datas.data)
                        && CommonUtils.isNotNull(qdHyBean.datas.data.relation_id)){
         
                    BaseApplication.currentUser.setTb_qd_pid(qdHyBean.datas.data.relation_id);
                    BaseApplication.currentUser.errorMsg=null;

                }else if(CommonUtils.isNotNull(qdHyBean.datas)&&CommonUtils.isNotNull(qdHyBean.datas.sub_msg)){

                  BaseApplication.currentUser.errorMsg = qdHyBean.datas.sub_msg;

                }

                CommonUtils.dismissLoading(context);
              }

            },authTaobaoWebView.authToken);

          }

        }
        super.onProgressChanged(view, newProgress);
    }
}
