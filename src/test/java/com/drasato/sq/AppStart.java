package com.drasato.sq;

import static com.drasato.sq.TestBackend.find;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

/**
 * The start command (README): runs the app as a user would, from the launcher Intent, with the
 * stand-in backend up (the test application points ApiClient at it), through the privacy
 * agreement to the main tabs, and writes a screenshot of each screen and tab and the texts on
 * screen to target/app-start/. An example that does the host's part, not a test: surefire does
 * not pick this class up unless asked for it by name
 * (mvn -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false); the screenshots
 * need Robolectric's native graphics (-Drobolectric.graphicsMode=NATIVE), which it ships for
 * Linux x86_64, macOS and Windows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class AppStart {

    private static final int[] TABS = {R.id.rb_home, R.id.rb_classify, R.id.rb_jiu, R.id.rb_cart, R.id.rb_me};

    private final Application app = RuntimeEnvironment.getApplication();
    private final File out = new File(System.getProperty("screenshot.dir", "target"), "app-start");
    private PrintWriter texts;

    @Test
    public void start() throws Exception {
        out.mkdirs();
        texts = new PrintWriter(new File(out, "texts.txt"), StandardCharsets.UTF_8.name());
        try {
            run();
        } finally {
            texts.close();
        }
        System.out.println("AppStart: screenshots and texts in " + out.getAbsolutePath());
    }

    private void run() throws Exception {
        // the device is on Wi-Fi
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(wifi);

        // the launcher starts the app
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity welcome = start(launcher);
        settle(1000);
        shot("1-welcome", welcome.getWindow().getDecorView());
        Dialog agreement = ShadowDialog.getLatestDialog();
        shot("2-agreement", agreement.getWindow().getDecorView());
        tap(find(agreement.getWindow().getDecorView(), "同意协议"));

        // after the agreement the splash opens the main screen
        settle(1000);
        Activity main = start(shadowOf(welcome).getNextStartedActivity());
        View loading = main.findViewById(R.id.main_loading);
        long end = System.currentTimeMillis() + 15000;
        while (loading.getVisibility() != View.GONE && System.currentTimeMillis() < end) {
            settle(100);
        }
        settle(2000);
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        if (popup != null && popup.isShowing()) {
            shot("3-hongbao-popup", popup.getContentView());
            tap(popup.getContentView().findViewById(R.id.hongbao_close));
            settle(500);
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != agreement && dialog != null && dialog.isShowing()) {
            shot("4-dialog", dialog.getWindow().getDecorView());
        }
        for (int i = 0; i < TABS.length; i++) {
            TextView tab = (TextView) main.findViewById(TABS[i]);
            tap(tab);
            settle(3000);
            shot("tab" + (i + 1) + "-" + tab.getText(), main.getWindow().getDecorView());
        }
    }

    /** Starts the activity that the Intent names, as the system would. */
    private Activity start(Intent intent) throws Exception {
        String name = app.getPackageManager().resolveActivity(intent, 0).activityInfo.name;
        Class<? extends Activity> type = Class.forName(name).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Lets ms milliseconds pass: the main thread's clock (Robolectric's) moves with the real one,
     * while the io threads answer.
     */
    private static void settle(long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
    }

    /** A tap: the click goes to the first view up from the touched one that listens. */
    private static void tap(View view) {
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    private static void collect(View view, List<String> into) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // on screen: not on a page of a pager that is scrolled away
        if (view instanceof TextView && ((TextView) view).getText().length() > 0 && view.getGlobalVisibleRect(new Rect())) {
            into.add(((TextView) view).getText().toString().replace('\n', ' '));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), into);
            }
        }
    }

    /** Writes name.png and the view's visible texts. */
    private void shot(String name, View root) throws Exception {
        if (root.getWidth() == 0 || root.getHeight() == 0) {
            root.measure(View.MeasureSpec.makeMeasureSpec(app.getResources().getDisplayMetrics().widthPixels, View.MeasureSpec.AT_MOST),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            root.layout(0, 0, root.getMeasuredWidth(), root.getMeasuredHeight());
        }
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (OutputStream os = new FileOutputStream(new File(out, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        List<String> seen = new ArrayList<>();
        collect(root, seen);
        texts.println("== " + name);
        for (String text : seen) {
            texts.println(text);
        }
        texts.flush();
        System.out.println("AppStart: " + name + ".png " + seen);
    }
}
