/*
 * Implements the Alibc trade callback with empty success and failure handlers, so trade results
 * are received and ignored. It can also keep an Activity that is passed to its constructor.
 */
package com.drasato.sq.callback;

import android.app.Activity;

import com.alibaba.baichuan.android.trade.callback.AlibcTradeCallback;
import com.alibaba.baichuan.trade.biz.context.AlibcTradeResult;

public class TradeCallbackWithActivity implements AlibcTradeCallback {

    private Activity modContext = null;

    public TradeCallbackWithActivity() {
    }

    public TradeCallbackWithActivity(Activity activity) {
        modContext = activity;
    }

    @Override
    public void onTradeSuccess(AlibcTradeResult alibcTradeResult) {
    }

    @Override
    public void onFailure(int i, String s) {
    }
}
