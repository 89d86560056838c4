/*
 * Alibaba trade SDK callback whose success and failure handlers both do nothing; the optional
 * Activity passed to the constructor is only stored.
 */
package com.drasato.sq.callback;

import android.app.Activity;

import com.alibaba.baichuan.android.trade.callback.AlibcTradeCallback;
import com.alibaba.baichuan.trade.biz.context.AlibcTradeResult;

public class EmptyTradeCallback implements AlibcTradeCallback {

    private Activity modContext = null;

    public EmptyTradeCallback() {
    }

    public EmptyTradeCallback(Activity context) {

        modContext = context;
    }

    @Override
    public void onTradeSuccess(AlibcTradeResult tradeResult) {

    }

    @Override
    public void onFailure(int code, String msg) {
    }
}
