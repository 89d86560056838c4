/*
 * Stand-in for the Alibaba Baichuan trade SDK's entry class (no registry serves the SDK).
 * Initialisation always succeeds: the state that the app polls for becomes 2.
 */
package com.alibaba.baichuan.android.trade;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.baichuan.android.trade.callback.AlibcTradeInitCallback;

public class AlibcTradeSDK {

    /** The SDK's init state; 2 means ready. */
    public static class InitState {
        public volatile int state;
    }

    public static final InitState initState = new InitState();

    /** Reports success on the main thread, as the real SDK does when its init is done. */
    public static void asyncInit(Application application, final AlibcTradeInitCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                initState.state = 2;
                if (callback != null) {
                    callback.onSuccess();
                }
            }
        });
    }

    /** Called by each Baichuan page as it closes: nothing is held for a page, and the SDK stays ready. */
    public static void destory() {
    }
}
