/*
 * Stand-in for the Alibaba Baichuan page base class (no registry serves the SDK):
 * a page is the Taobao mobile URL that the stand-in AlibcTrade opens.
 */
package com.alibaba.baichuan.android.trade.page;

public abstract class AlibcBasePage {

    public abstract String getUrl();
}
