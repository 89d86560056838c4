/*
 * Stand-in for the Alibaba Baichuan login callback (no registry serves the SDK).
 */
package com.alibaba.baichuan.trade.biz.login;

public interface AlibcLoginCallback {

    void onSuccess(int loginResult, String openId, String userNick);

    void onFailure(int code, String msg);
}
