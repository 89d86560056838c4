package com.drasato.sq.utils;

import android.net.Uri;

import java.util.Map;

public class UrlUtils {
    /**
     * 拼接GET请求URL
     */
    public static String buildUrl(String url, Map<String, String> params){
        // Values are URL-encoded, so characters such as & or = inside them stay in the value;
        // keys are appended as given.
        StringBuilder contentBuilder = new StringBuilder();
        for (String key : params.keySet()) {
            String value = params.get(key);
            contentBuilder.append(key).append("=").append(Uri.encode(value)).append("&");
        }
        if (!url.contains("?")) {
            url += "?";
        } else if (!url.endsWith("?") && !url.endsWith("&")) {
            url += "&";
        }
        return url + contentBuilder.toString();
    }
}
