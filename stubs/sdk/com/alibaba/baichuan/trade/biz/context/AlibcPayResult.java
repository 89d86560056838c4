/*
 * Stand-in for the Alibaba Baichuan pay result (no registry serves the SDK).
 */
package com.alibaba.baichuan.trade.biz.context;

import java.util.List;

public class AlibcPayResult {

    public List<String> paySuccessOrders;
}
