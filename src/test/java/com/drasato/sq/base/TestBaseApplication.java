package com.drasato.sq.base;

import com.drasato.sq.stubserver.BackendServer;
import com.drasato.sq.utils.ApiClient;
import com.drasato.sq.utils.PrefsHelper;

import java.io.IOException;
import java.util.HashMap;

import org.robolectric.util.ReflectionHelpers;

/**
 * The application of tests that keep the manifest's one: Robolectric takes "Test" + the
 * manifest's application class when it exists. It points ApiClient at the stand-in backend
 * before BaseApplication.onCreate asks for the init config (ApiClient reads BASE_URL once).
 * Each test is a new process: PrefsHelper's per-process cache of preference files starts empty.
 */
public class TestBaseApplication extends BaseApplication {

    @Override
    public void onCreate() {
        try {
            ApiClient.BASE_URL = BackendServer.shared().baseUrl();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        ReflectionHelpers.setStaticField(PrefsHelper.class, "instances", new HashMap<String, PrefsHelper>());
        super.onCreate();
    }
}
