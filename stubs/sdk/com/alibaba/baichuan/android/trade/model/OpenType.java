/*
 * Stand-in for the Alibaba Baichuan page open types (no registry serves the SDK).
 */
package com.alibaba.baichuan.android.trade.model;

public enum OpenType {
    Native
}
