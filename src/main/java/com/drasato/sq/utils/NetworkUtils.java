/*
 * Keeps process-wide network flags (connected, networkType, proxyEnabled) in public static fields
 * that updateNetworkState and checkProxy overwrite and callers read directly. prepare refreshes
 * both at once. init registers one application-level receiver that calls prepare on each
 * connectivity broadcast, so the flags follow changes after it has run. The rest are helpers: a
 * no-network dialog and a direct jump to wireless settings, branching on the proxy check through a
 * PairListener, and splitting a list into pages.
 */
package com.drasato.sq.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import com.drasato.sq.service.NetWorkStateExServie;
import com.drasato.sq.callback.PairListener;

public class NetworkUtils {
    /**
     * Holds the last refresh only; it can be stale if neither prepare nor the receiver from init
     * has run since the network changed.
     */
    public static boolean connected = false;
    /**
     * Written only by checkProxy.
     */
    public static boolean proxyEnabled = false;
    /**
     * Null until the first refresh; read it through getNetworkType, which substitutes "unknown"
     * when CommonUtils.isEmpty reports it empty.
     */
    public static String networkType = null;

    public static void updateNetworkState(Context context) {
        ConnectivityManager conn = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        // getActiveNetworkInfo gives null when no network is active, which the else branch treats
        // as disconnected.
        NetworkInfo info = conn.getActiveNetworkInfo();

        if (info != null && info.isConnected()) {
            connected = true;

            String netType = info.getTypeName();

            // The comparison ignores case. A connected type other than WIFI or MOBILE sets
            // connected to true but leaves networkType as it was.
            if (netType.equalsIgnoreCase("WIFI")) {
                networkType = "wifi";
            } else if (netType.equalsIgnoreCase("MOBILE")) {
                networkType = "cell";
            }
        }else {
            connected = false;
            networkType = "unknown";
        }

    }

    public static String getNetworkType() {
        return CommonUtils.isEmpty(networkType) ? "unknown" : networkType;
    }


    public static boolean checkProxy(Context context) {
        // 是否大于等于4.0
        final boolean IS_ICS_OR_LATER = Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
        String proxyAddress;
        int proxyPort;
        if (IS_ICS_OR_LATER) {
            // On API 14 and later, the JVM system properties http.proxyHost and http.proxyPort are
            // read; older levels use android.net.Proxy.
            proxyAddress = System.getProperty("http.proxyHost");
            String portStr = System.getProperty("http.proxyPort");
            // A missing port property becomes -1, the same value android.net.Proxy.getPort gives
            // when no proxy is set.
            proxyPort = Integer.parseInt((portStr != null ? portStr : "-1"));
        } else {
            proxyAddress = android.net.Proxy.getHost(context);
            proxyPort = android.net.Proxy.getPort(context);
        }

        // Needs both a non-empty host and a port other than -1; a host with no port property
        // counts as no proxy.
        proxyEnabled = !TextUtils.isEmpty(proxyAddress) && proxyPort != -1;
        return proxyEnabled;
    }
    /**
     * Refreshes proxyEnabled through checkProxy, then calls exactly one listener method on the
     * caller's thread: onPrimary when a proxy is found, onSecondary otherwise.
     */
    public static void runWithProxyCheck(Context ctx, PairListener actioner) {

        if (NetworkUtils.checkProxy(ctx)) {
            actioner.onPrimary();
        } else {
            actioner.onSecondary();
        }
    }

    public static boolean isWifi(Context mContext) {
        ConnectivityManager connectivityManager = (ConnectivityManager) mContext
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        if (connectivityManager != null) {
            NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
            // Reads live state instead of networkType, so it works before prepare has run. Only
            // TYPE_WIFI counts.
            return activeNetwork != null && activeNetwork.getType() == ConnectivityManager.TYPE_WIFI;
        }
        return false;
    }

    public static void showNoNetworkDialog(final Context context) {
        // The positive button opens wireless settings; the negative button has a null listener, so
        // it only dismisses the dialog.
        new android.support.v7.app.AlertDialog.Builder(context).setTitle("请先连接网络").setMessage("当前无网络")
                .setPositiveButton("设置",
                        new android.content.DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                Intent intent;
                                // API level 10 and below get an explicit settings component; newer
                                // levels use the public settings action. openWirelessSettings uses
                                // the same rule.
                                if (android.os.Build.VERSION.SDK_INT > 10) {
                                    intent = new Intent(
                                            Settings.ACTION_WIRELESS_SETTINGS);
                                } else {
                                    intent = new Intent();
                                    intent.setClassName(
                                            "com.android.settings",
                                            "com.android.settings.WirelessSettings");
                                }
                                context.startActivity(intent);
                            }
                        }).setNegativeButton("知道了", null).show();
    }

    public static void openWirelessSettings(final Context context) {
        Intent intent;
        if (android.os.Build.VERSION.SDK_INT > 10) {
            intent = new Intent(
                    Settings.ACTION_WIRELESS_SETTINGS);
        } else {
            intent = new Intent();
            intent.setClassName(
                    "com.android.settings",
                    "com.android.settings.WirelessSettings");
        }
        // The intent has no FLAG_ACTIVITY_NEW_TASK, so the context passed in should be an
        // Activity.
        context.startActivity(intent);
    }

    /**
     * Returns null, not an empty list, for a null or empty list or a pageSize below 1. Pages are
     * subList views of the input, so structural changes to the input invalidate them.
     */
    public static List<List<?>> partition(List<?> list, int pageSize){
        List<List<?>> result=null;
        //list为null、为空或者pageSize小于1
        if(list==null || list.size()==0 || pageSize<1){
            return result;
        }
        result=new ArrayList<>();

        int listSize = list.size();
        //页数
        int pages = (listSize+pageSize-1) / pageSize;
        for(int i=0; i<pages; i++) {
            // The last page's end is clamped to the list size; for 10 items and pageSize 3, the
            // pages are [0,3), [3,6), [6,9) and [9,10).
            List<?> pageList = list.subList(i*pageSize,
                    ((i + 1) * pageSize > listSize) ? listSize : (i + 1) * pageSize);
            result.add(pageList);
        }
        return result;
    }

    private static BroadcastReceiver stateReceiver;

    /** Reads the connection and the proxy setting now (the splash screen reads them). */
    public static void prepare(Context context) {
        updateNetworkState(context);
        checkProxy(context);
    }

    /** Keeps {@link #connected} and {@link #proxyEnabled} current on every connectivity change. */
    public static void init(Context context) {
        // Later calls return at once, so one receiver at most is registered per process.
        if (stateReceiver != null) {
            return;
        }
        stateReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context ctx, Intent intent) {
                prepare(ctx);
            }
        };
        // Registered on the application context so it outlives the caller's context; nothing in
        // this class unregisters it.
        context.getApplicationContext().registerReceiver(stateReceiver,
                new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        // the proxy warning (DialogActivity) comes from this service
        NetWorkStateExServie.enqueue(context, new Intent());
    }
}
