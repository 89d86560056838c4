/*
 * Watches connectivity changes and warns the user when a proxy is detected. Callers schedule the
 * work through enqueue. onHandleWork then registers connectivityReceiver for CONNECTIVITY_ACTION
 * broadcasts, and onDestroy unregisters it. On each broadcast the receiver refreshes NetworkUtils'
 * network state, then opens DialogActivity if a proxy is found.
 */
package com.drasato.sq.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.support.annotation.NonNull;
import android.support.v4.app.JobIntentService;

import com.drasato.sq.activity.DialogActivity;
import com.drasato.sq.utils.AppLog;
import com.drasato.sq.utils.NetworkUtils;

public class NetWorkStateExServie extends JobIntentService {

    /**
     * Unique job ID for this service.
     */
    public static final int jobId = 1111;

    BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                AppLog.e("网络状态改变");
                NetworkUtils.updateNetworkState(context);
                // The proxy check runs only after the network state has been refreshed on the line
                // above.
                boolean isProxy = NetworkUtils.checkProxy(getApplication());
                if (isProxy) {
                    Intent dialogIntent = new Intent(getBaseContext(), DialogActivity.class);
                    dialogIntent.putExtra("flag", "isProxy");
                    // Needed because the activity is started from the application context rather
                    // than from an activity.
                    dialogIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getApplication().startActivity(dialogIntent);
                }
            }
        }
    };

    public NetWorkStateExServie() {
    }
    public static void enqueue(Context context, Intent work) {
        enqueueWork(context, NetWorkStateExServie.class, jobId, work);
    }

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // Each handled work item registers the same receiver instance again.
        registerReceiver(connectivityReceiver, filter);
        AppLog.e("-----网络状态监听开始------");
    }

    @Override
    public void onDestroy() {
        // The receiver is unregistered before super.onDestroy runs, so it stops receiving
        // broadcasts while the service is torn down.
        unregisterReceiver(connectivityReceiver);
        AppLog.e("-----网络状态监听结束------");
        super.onDestroy();
    }
}
