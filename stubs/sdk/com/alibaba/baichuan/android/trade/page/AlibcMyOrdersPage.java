/*
 * Stand-in for the Alibaba Baichuan "my orders" page (no registry serves the SDK).
 */
package com.alibaba.baichuan.android.trade.page;

public class AlibcMyOrdersPage extends AlibcBasePage {

    private final int status;
    private final boolean allOrder;

    /** status: the order tab (0 = all); allOrder: orders from every source, not only this app's. */
    public AlibcMyOrdersPage(int status, boolean allOrder) {
        this.status = status;
        this.allOrder = allOrder;
    }

    @Override
    public String getUrl() {
        return "https://h5.m.taobao.com/mlapp/olist.html?tabCode=" + status + "&allOrder=" + allOrder;
    }
}
