/*
 * Holds a set of public settings fields: flags, strings, integers and an apps map from string keys
 * to integer values. deApps rebuilds that map once, passing every key through CommonUtils.decode
 * and keeping the values unchanged. appsHasDone stops a second call from decoding keys that are
 * already decoded. An empty map is left alone without setting the flag, so a later call can still
 * decode it once it is filled.
 */
package com.drasato.sq.bean;

import com.drasato.sq.utils.CommonUtils;

import java.util.HashMap;
import java.util.Map;

public class AbramApi {
    public String version;
    public String apkUrl;
    public boolean show_privacy;
    public String detection_login_flag;
    public String updateApkMsg;
    public String evaluate_url;
    public String share_url_qd;
    public boolean autoVerUpdate;
    public boolean isAutoUpdate;
    public boolean is_realtime_high;
    public boolean go_my_web;
    public String share_url;
    public String koulings;
    public HashMap<String, Integer> apps = new HashMap<>();
    public int updateBase;
    public boolean appsHasDone = false;
    public String tb_detail_pics_url;
    public int tb_detail_pics_index;
    public int tb_detail_pics_index_ex;
    public String tb_detail_pics_pattern;
    public String tb_detail_pics_pattern_ex;
    public String tb_detail_url;
    public int tb_detail_pics_size_width;
    public int tb_detail_pics_size_height;
    public int tiplog;
    public boolean openBijia;

    public void deApps() {
        if (!appsHasDone && apps.size() > 0) {
            appsHasDone = true;
            HashMap<String, Integer> enapps = apps;
            HashMap<String, Integer> deapps = new HashMap<>();
            for (Map.Entry<String, Integer> entry : enapps.entrySet()) {
                // If two keys decode to the same string, only one entry survives, chosen by
                // HashMap iteration order.
                deapps.put(CommonUtils.decode(entry.getKey()), entry.getValue());
            }
            // The field is replaced with a new map instead of being edited in place, so any
            // reference to the old map still sees the original keys.
            apps = deapps;
        }
    }
}
