/*
 * Stand-in for the Alibaba Baichuan "add to cart" page of one item (no registry serves the SDK).
 */
package com.alibaba.baichuan.android.trade.page;

public class AlibcAddCartPage extends AlibcBasePage {

    private final String itemId;

    public AlibcAddCartPage(String itemId) {
        this.itemId = itemId;
    }

    @Override
    public String getUrl() {
        return "https://h5.m.taobao.com/awp/core/detail.htm?id=" + itemId;
    }
}
