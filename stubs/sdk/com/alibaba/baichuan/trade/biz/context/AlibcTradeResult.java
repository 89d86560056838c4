/*
 * Stand-in for the Alibaba Baichuan trade result (no registry serves the SDK).
 */
package com.alibaba.baichuan.trade.biz.context;

public class AlibcTradeResult {

    public AlibcResultType resultType;

    /** Set for pay results only. */
    public AlibcPayResult payResult;
}
