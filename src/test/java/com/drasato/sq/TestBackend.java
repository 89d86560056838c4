package com.drasato.sq;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.DecodeFormat;
import com.drasato.sq.base.BaseApplication;
import com.drasato.sq.bean.ItemOne;
import com.drasato.sq.bean.ResultData;
import com.drasato.sq.bean.User;
import com.drasato.sq.bean.initDatas;
import com.drasato.sq.bean.itemBody;
import com.drasato.sq.stubserver.Backend;
import com.drasato.sq.stubserver.BackendServer;
import com.drasato.sq.utils.ApiClient;
import com.drasato.sq.utils.CommonUtils;
import com.google.gson.Gson;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Collections;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

import org.robolectric.util.ReflectionHelpers;

/** The shared stand-in backend for screen tests, and the two things every such test does with it. */
public final class TestBackend {

    private TestBackend() {
    }

    /** Points ApiClient at the one server of this JVM (ApiClient reads BASE_URL once). */
    public static Backend use() throws IOException {
        ApiClient.BASE_URL = BackendServer.shared().baseUrl();
        return BackendServer.shared().backend();
    }

    /** The backend's user of this Taobao id, as its login answers (with his token). */
    public static User user(String tbUserId) throws IOException {
        use();
        try (InputStream in = new URL(ApiClient.BASE_URL + "api/user/login?tuid=" + tbUserId).openStream()) {
            String answer = new Scanner(in, StandardCharsets.UTF_8.name()).useDelimiter("\\A").next();
            return new Gson().fromJson(answer, ResultData.class).result;
        }
    }

    /** A backend answer, read as the app reads it (e.g. "api/lanmu?cate=..." as LanMuBean). */
    public static <T> T answer(String pathAndQuery, Class<T> type) throws IOException {
        use();
        try (InputStream in = new URL(ApiClient.BASE_URL + pathAndQuery).openStream()) {
            return new Gson().fromJson(new Scanner(in, StandardCharsets.UTF_8.name()).useDelimiter("\\A").next(), type);
        }
    }

    /** Signs him in as the app keeps a user after login: saved in the prefs and in BaseApplication. */
    public static User signIn(Context context, String tbUserId) throws IOException {
        User user = user(tbUserId);
        BaseApplication.currentUser = user;
        CommonUtils.saveUser(context);
        return user;
    }

    /** An item as the backend lists it (what a list or search hands to the item screens). */
    public static itemBody item(String tid) throws IOException {
        use();
        try (InputStream in = new URL(ApiClient.BASE_URL + "api/item/info?tid=" + tid).openStream()) {
            String answer = new Scanner(in, StandardCharsets.UTF_8.name()).useDelimiter("\\A").next();
            return new Gson().fromJson(answer, ItemOne.class).datas;
        }
    }

    /** The text of the QR code in a picture (ARGB pixels, row by row). */
    public static String qrText(int[] argb, int width, int height) throws Exception {
        BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, argb)));
        return new QRCodeReader().decode(image, Collections.singletonMap(DecodeHintType.TRY_HARDER, Boolean.TRUE)).getText();
    }

    /** The init config as the start (MainActivity) loads it into BaseApplication.abramApi. */
    public static void loadConfig() throws IOException {
        BaseApplication.abramApi = answer("api/init", initDatas.class).abramapi;
    }

    /**
     * A new Glide for this test that decodes to ARGB_8888 (Glide prefers RGB_565, e.g. for what it
     * cached): the share poster draws the picture into a bitmap of its kind, and Robolectric's
     * legacy bitmaps cannot draw into an RGB_565 one.
     */
    public static void glideArgb(Context context) {
        ReflectionHelpers.setStaticField(Glide.class, "glide", null);
        Glide.setup(new GlideBuilder(context).setDecodeFormat(DecodeFormat.PREFER_ARGB_8888));
    }

    /**
     * Runs the main looper until the condition holds (answers come from the io thread), up to 10 s;
     * the looper's clock goes on with the wall clock, so delayed posts run too.
     */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        shadowOf(Looper.getMainLooper()).idle();
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        if (!condition.getAsBoolean()) {
            throw new AssertionError("not within 10 s");
        }
    }

    /** The view under view that shows text, or null. */
    public static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
