/*
 * Stand-in for the Alibaba Baichuan trade result types (no registry serves the SDK).
 */
package com.alibaba.baichuan.trade.biz.context;

public enum AlibcResultType {
    TYPECART,
    TYPEPAY
}
