package com.drasato.sq.utils;

import java.util.Map;

public class UrlUtils {
    /**
     * 拼接GET请求URL
     */
    public static String buildUrl(String url, Map<String, String> params){
        // Keys and values are appended as given, with no URL encoding, so characters such as & or
        // = inside them change the query.
        StringBuilder contentBuilder = new StringBuilder();
        for (String key : params.keySet()) {
            String value = params.get(key);
            contentBuilder.append(key).append("=").append(value).append("&");
        }
        if (!url.contains("?")) {
            url += "?";
        } else if (!url.endsWith("?") && !url.endsWith("&")) {
            url += "&";
        }
        return url + contentBuilder.toString();
    }
}
