package com.drasato.sq.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.support.multidex.MultiDex;
import android.widget.ProgressBar;

/**
 * 首次启动时加载分包（MultiDex）的等待页：BaseApplication.LoadResThread 以 extra "MESSENGER"
 * 启动本页，分包装好后经该 Messenger 回一条消息，然后关闭。
 */
public class LoadResActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new ProgressBar(this));
        new Thread(new Runnable() {
            @Override
            public void run() {
                MultiDex.install(getApplication());
                Messenger messenger = getIntent().getParcelableExtra("MESSENGER");
                try {
                    if (messenger != null) {
                        messenger.send(Message.obtain());
                    }
                } catch (RemoteException ignored) {
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                });
            }
        }).start();
    }
}
