package com.drasato.sq.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

/**
 * The first-launch loading screen of BaseApplication's LoadResThread: it is started with the
 * thread's Messenger (extra "MESSENGER") and answers it once it is up, which wakes the waiting
 * thread; then it closes.
 */
public class LoadResActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Messenger messenger = getIntent().getParcelableExtra("MESSENGER");
        if (messenger != null) {
            try {
                messenger.send(Message.obtain());
            } catch (RemoteException ignored) {
            }
        }
        finish();
    }
}
