package com.drasato.sq.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.drasato.sq.bean.ResultData;
import com.drasato.sq.bean.initDatas;
import com.drasato.sq.stubserver.Backend;
import com.drasato.sq.stubserver.BackendServer;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import subscriber.ResultSubscriber;

/** ApiClient against the stand-in backend, called as the screens call it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ApiClientTest {

    /** What one request delivered, and whether it came on the main thread. */
    private static class Result extends ResultSubscriber {
        String body;
        Throwable error;
        boolean onMainThread;

        @Override
        public void onNext(Object o) {
            body = (String) o;
            onMainThread = Looper.myLooper() == Looper.getMainLooper();
        }

        @Override
        public void onCompleted() {
        }

        @Override
        public void onError(Throwable e) {
            error = e;
        }

        /** The io thread does the request; the answer comes through the main looper. */
        Result await() throws InterruptedException {
            long end = System.currentTimeMillis() + 20000;
            while (body == null && error == null && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            assertNull(error);
            assertNotNull("no answer", body);
            return this;
        }
    }

    @Before
    public void pointAtStandInBackend() throws Exception {
        // ApiClient reads BASE_URL once, when its singleton is built: every test shares one server.
        ApiClient.BASE_URL = BackendServer.shared().baseUrl();
    }

    private static ResultData get(String url) throws InterruptedException {
        Result result = new Result();
        ApiClient.getInstance().request4(result, url);
        return new Gson().fromJson(result.await().body, ResultData.class);
    }

    @Test
    public void initConfigAsMainActivityRequestsIt() throws Exception {
        Result result = new Result();
        ApiClient.getInstance().request4(result);
        result.await();
        assertTrue(result.onMainThread);

        initDatas config = new Gson().fromJson(result.body, initDatas.class);
        assertNotNull(config.abramapi);
    }

    /**
     * The Alipay binding as BindAlipaynoActivity does it: saveCookie keeps the session cookie of
     * the code request (the first Set-Cookie, once); sendCookie sends it with the next request only.
     */
    @Test
    public void cookieIsSavedOnceAndSentOnce() throws Exception {
        Backend backend = BackendServer.shared().backend();
        String base = ApiClient.BASE_URL;
        String bind = base + "cregister/bindalipayno?token=t&id=1003&realname=w&alipayno=w%40example.com";

        ApiClient.saveCookie = true;
        assertEquals(1, get(base + "cregister/sendmobile?mb=13900000011&tuid=tb1003").code);
        assertFalse(ApiClient.saveCookie);
        String first = backend.lastSms("13900000011");
        // a second code request is not saved: its session is not the one sent below
        assertEquals(1, get(base + "cregister/sendmobile?mb=13900000012&tuid=tb1003").code);
        String second = backend.lastSms("13900000012");

        ApiClient.sendCookie = true;
        assertEquals("验证码错误", get(bind + "&mb=13900000012&verify=" + second).msg);
        assertFalse(ApiClient.sendCookie);
        assertEquals("请先获取验证码", get(bind + "&mb=13900000011&verify=" + first).msg);

        ApiClient.sendCookie = true;
        ResultData bound = get(bind + "&mb=13900000011&verify=" + first);
        assertEquals(bound.msg, 1, bound.code);
        assertEquals("w@example.com", bound.result.getAlipayno());
    }
}
