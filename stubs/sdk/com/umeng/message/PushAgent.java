/*
 * Stand-in for Umeng push: registers nothing and never calls back (why: README, "stubs/").
 */
package com.umeng.message;

import android.content.Context;

public class PushAgent {

    private static final PushAgent INSTANCE = new PushAgent();

    public static PushAgent getInstance(Context context) {
        return INSTANCE;
    }

    public void register(IUmengRegisterCallback callback) {
    }

    public void onAppStart() {
    }
}
