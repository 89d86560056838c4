/*
 * Stand-in for the Alibaba Baichuan Taobao login (no registry serves the SDK; a sign-in service
 * that is not rebuilt). The session lives in memory: showLogin signs in a fixed stand-in user at
 * once, logout clears it.
 */
package com.alibaba.baichuan.trade.biz.login;

import com.ali.auth.third.core.model.Session;

public class AlibcLogin {

    private static final AlibcLogin INSTANCE = new AlibcLogin();

    private Session session;

    public static AlibcLogin getInstance() {
        return INSTANCE;
    }

    public synchronized boolean isLogin() {
        return session != null;
    }

    public synchronized Session getSession() {
        return session;
    }

    public void showLogin(AlibcLoginCallback callback) {
        Session user = new Session();
        user.userid = "2200000000001";
        user.nick = "淘宝用户";
        user.avatarUrl = "android.resource://android/drawable/sym_def_app_icon";
        synchronized (this) {
            session = user;
        }
        if (callback != null) {
            callback.onSuccess(0, user.userid, user.nick);
        }
    }

    public void logout(AlibcLoginCallback callback) {
        synchronized (this) {
            session = null;
        }
        if (callback != null) {
            callback.onSuccess(0, null, null);
        }
    }
}
