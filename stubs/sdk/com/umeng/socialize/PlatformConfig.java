/*
 * Stand-in for Umeng share's platform keys: the stand-in share needs none, so nothing is kept.
 */
package com.umeng.socialize;

public class PlatformConfig {

    public static void setWeixin(String appId, String appSecret) {
    }

    public static void setQQZone(String appId, String appKey) {
    }
}
