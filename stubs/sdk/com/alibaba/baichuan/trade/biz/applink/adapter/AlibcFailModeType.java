/*
 * Stand-in for the Alibaba Baichuan modes for a failed native open (no registry serves the SDK).
 */
package com.alibaba.baichuan.trade.biz.applink.adapter;

public enum AlibcFailModeType {
    AlibcNativeFailModeJumpH5
}
