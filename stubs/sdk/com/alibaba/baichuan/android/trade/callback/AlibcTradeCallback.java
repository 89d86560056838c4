/*
 * Stand-in for the Alibaba Baichuan trade SDK's trade callback (no registry serves the SDK).
 * The stand-in AlibcTrade never reports a trade as done; it calls onFailure when a page cannot be opened.
 */
package com.alibaba.baichuan.android.trade.callback;

import com.alibaba.baichuan.trade.biz.context.AlibcTradeResult;

public interface AlibcTradeCallback {

    void onTradeSuccess(AlibcTradeResult tradeResult);

    void onFailure(int code, String msg);
}
