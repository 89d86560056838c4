/*
 * Robolectric tests for the request signing and user persistence in CommonUtils. The signing tests
 * recompute the expected signature on their own: name=value pairs in ascending name order joined
 * by "&", then the key appended, then the MD5 digest as upper-case hex. They compare it with
 * getSign for maps built in different orders and for a null value. The persistence test saves
 * BaseApplication.currentUser into the "share" preferences under "abram_user", reads it back with
 * fromJson, and then overwrites it with a fresh user.
 */
package com.drasato.sq.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.app.Application;

import com.drasato.sq.base.BaseApplication;
import com.drasato.sq.bean.User;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CommonUtilsTest {

    /**
     * Signum 1 makes the digest bytes a positive number, and %032X pads to 32 upper-case hex
     * digits, so a digest starting with byte 0x0A keeps its leading "0A".
     */
    private static String md5Upper(String s) throws Exception {
        byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
        return String.format("%032X", new BigInteger(1, d));
    }

    /** The signed list requests (fans, orders, fund log) build the map as the screens do. */
    @Test
    public void signsTheParametersSortedByNameWithTheKey() throws Exception {
        // A HashMap has no defined iteration order, so a match shows that getSign sorts by name
        // itself.
        Map<String, Object> params = new HashMap<>();
        params.put("utoken", "tok");
        params.put("time", "1600000000");
        // Integer values sit beside strings; the expected text shows them as plain decimals, e.g.
        // size=20.
        params.put("size", 20);
        params.put("page", 1);
        String expected = md5Upper("page=1&size=20&time=1600000000&utoken=tok&key=" + CommonUtils.SIGN_KEY);
        assertEquals(expected, CommonUtils.getSign(params));

        // Insertion order here is page, time, size, utoken, unlike the sorted page, size, time,
        // utoken, yet the signature must be the same.
        Map<String, Object> sameInOtherOrder = new LinkedHashMap<>();
        sameInOtherOrder.put("page", 1);
        sameInOtherOrder.put("time", "1600000000");
        sameInOtherOrder.put("size", 20);
        sameInOtherOrder.put("utoken", "tok");
        assertEquals(expected, CommonUtils.getSign(sameInOtherOrder));

        // Changing one value must change the signature, so values are signed as well as names.
        params.put("page", 2);
        assertNotEquals(expected, CommonUtils.getSign(params));
    }

    /** A user without a token signs with an empty utoken (the screens pass "" or null). */
    @Test
    public void signsAMissingValueAsEmpty() throws Exception {
        Map<String, Object> params = new HashMap<>();
        params.put("time", "1");
        // A null value must sign as "utoken=" with nothing after the equals sign.
        params.put("utoken", null);
        assertEquals(md5Upper("time=1&utoken=&key=" + CommonUtils.SIGN_KEY), CommonUtils.getSign(params));
    }

    /** Saved after login, read back at the next start the way BaseApplication reads it. */
    @Test
    public void savedUserComesBackFromPrefs() {
        Application app = RuntimeEnvironment.getApplication();
        // The user is built with the app's channel, which is checked again after reading back.
        User user = new User(CommonUtils.getChannel(app));
        user.token = "t-123";
        user.setMobile("13800000000");
        user.setAlipayno("pay@example.com");
        user.setMoney(12.5f);
        BaseApplication.currentUser = user;
        // saveUser stores BaseApplication.currentUser, so that field must be set first.
        CommonUtils.saveUser(app);

        String saved = PrefsHelper.getInstance("share", app).getString("abram_user", "");
        User read = CommonUtils.fromJson(saved, User.class);
        assertEquals("t-123", read.token);
        assertEquals("13800000000", read.getMobile());
        assertEquals("pay@example.com", read.getAlipayno());
        // A zero delta works because 12.5 is exactly representable as a float.
        assertEquals(12.5f, read.getMoney(), 0f);
        assertEquals(CommonUtils.getChannel(app), read.channel);

        // logging out saves a fresh user over it
        BaseApplication.currentUser = new User(CommonUtils.getChannel(app));
        // Saving a new User replaces the stored JSON, so the user read back has a null token.
        CommonUtils.saveUser(app);
        read = CommonUtils.fromJson(PrefsHelper.getInstance("share", app).getString("abram_user", ""), User.class);
        assertEquals(null, read.token);
    }
}
