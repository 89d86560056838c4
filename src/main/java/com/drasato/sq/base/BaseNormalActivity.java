/*
 * Base for the pages without fragments: onCreate inflates the subclass layout, binds views,
 * refreshes NetworkUtils and registers a connectivity receiver that onDestroy unregisters.
 * Subclasses call showNetworkAlert when the network is down or proxied; while that alert is up,
 * each connectivity change refreshes NetworkUtils, and once the network is connected without a
 * proxy the alert closes and onNetworkRestored runs. The alert, the receiver and the destroyed
 * flag are shared between these callbacks.
 */
package com.drasato.sq.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import butterknife.ButterKnife;

import com.drasato.sq.utils.DialogUtils;
import com.drasato.sq.utils.NetworkUtils;
import com.drasato.sq.utils.NormalDialog;

/**
 * 不含 Fragment 的页面基类（启动页）：布局取自 getLayoutId()，ButterKnife 绑定，
 * 检测网络；网络提示框显示时网络恢复（已连接且无代理）则关闭提示并回调 onNetworkRestored()。
 */
public abstract class BaseNormalActivity extends AppCompatActivity {

    /**
     * Set only while a network alert exists; the receiver tests it to decide whether a change
     * matters.
     */
    private NormalDialog networkAlert;
    private BroadcastReceiver networkReceiver;
    private boolean pageDestroyed = false;

    protected abstract int getLayoutId();//布局id

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        ButterKnife.bind(this);

        // 子类读取 NetworkUtils.connected / proxyEnabled 之前先刷新
        NetworkUtils.prepare(this);
        // Clearing networkAlert after dismissing it makes onNetworkRestored fire once per alert,
        // not again on the next broadcast.
        networkReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                NetworkUtils.prepare(context);
                if (networkAlert != null && networkAlert.isShowing()
                        && NetworkUtils.connected && !NetworkUtils.proxyEnabled) {
                    networkAlert.dismiss();
                    networkAlert = null;
                    onNetworkRestored();
                }
            }
        };
        registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /**
     * 网络异常提示：确定键打开网络设置，取消键退出页面；不可取消。
     */
    protected void showNetworkAlert(String title, String msg, String ok, String cancel) {
        // Dismissing the old alert first keeps only one on screen and the field pointing at the
        // one shown.
        if (networkAlert != null) {
            networkAlert.dismiss();
        }
        networkAlert = DialogUtils.showConfirm(this, title, msg, ok, cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The positive button opens settings without dismissing, so the alert stays until
                // the receiver sees the network back or the user cancels.
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    NetworkUtils.openWirelessSettings(BaseNormalActivity.this);
                } else {
                    dialog.dismiss();
                    finish();
                }
            }
        });
    }

    /** 网络提示显示期间网络恢复时调用 */
    protected void onNetworkRestored() {
    }

    /**
     * True from onDestroy on, or as soon as finish() has been called.
     */
    public boolean isPageDestroyed() {
        return pageDestroyed || isFinishing();
    }

    @Override
    protected void onDestroy() {
        // Set first, so checks made while tearing down already see the page as destroyed.
        pageDestroyed = true;
        if (networkReceiver != null) {
            unregisterReceiver(networkReceiver);
        }
        if (networkAlert != null) {
            networkAlert.dismiss();
        }
        // Views are unbound before super.onDestroy; no callback here touches them after this.
        ButterKnife.unbind(this);
        super.onDestroy();
    }
}
