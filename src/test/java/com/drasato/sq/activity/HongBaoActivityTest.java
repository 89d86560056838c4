/*
 * Opens HongBaoActivity with no extras against TestBackend, waits for at least four packets in its
 * list, and taps packets by optype to check what each kind does. Logged out, an optype-4 tap gives
 * a toast; after the login button, optype 4 gives another toast, 3 a popup with a code, 1 a web
 * screen, and 5 a VIEW intent. The test sets the activity and list fields, and the tap and next
 * helpers read them.
 */
package com.drasato.sq.activity;

import static com.drasato.sq.TestBackend.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.baichuan.trade.biz.login.AlibcLogin;
import com.drasato.sq.R;
import com.drasato.sq.TestBackend;
import com.drasato.sq.base.BaseWebActivity;
import com.drasato.sq.bean.HongBao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** The red packets as MainActivity and the tabs' "hongbao" tile open them (no extras). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HongBaoActivityTest {

    /**
     * Set by the test before tap or next runs; both helpers depend on it.
     */
    private HongBaoActivity activity;
    private ListView list;

    /** Taps the first row whose packet has this optype. */
    private void tap(int optype) {
        // Scans rows in adapter order and clicks only the first match, passing the position as
        // both position and id. A list without that optype fails the test instead of tapping
        // nothing.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((HongBao) list.getAdapter().getItem(i)).optype == optype) {
                // getView builds a fresh row view that is passed as the clicked view.
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                return;
            }
        }
        throw new AssertionError("no packet of optype " + optype);
    }

    /**
     * Pops the next started activity, so each call consumes it, and returns null when none is
     * queued.
     */
    private Intent next() {
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void opensEachKindOfPacketOnceSignedIn() throws Exception {
        TestBackend.use();
        // Logging out first makes the first optype-4 tap take the logged-out path whatever state
        // earlier tests left.
        AlibcLogin.getInstance().logout(null);
        activity = Robolectric.buildActivity(HongBaoActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), HongBaoActivity.class)).setup().get();
        list = activity.findViewById(R.id.list_view);
        // Polls until the adapter exists and has at least four rows, because the packets arrive
        // from the backend after setup.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() >= 4);

        tap(4);
        assertEquals("点击左上方登录后可领红包", ShadowToast.getTextOfLatestToast());
        // After tb_login is clicked, login_name must show a name, and the same optype-4 tap now
        // gives a different toast.
        activity.findViewById(R.id.tb_login).performClick();
        assertEquals("淘宝用户", ((TextView) activity.findViewById(R.id.login_name)).getText().toString());

        tap(4);
        assertEquals("打开饿了么即可使用", ShadowToast.getTextOfLatestToast());
        tap(3);
        // The popup is taken from the application shadow as the latest one shown, and its text
        // view must hold the code string.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        assertEquals("￥SQHB2025￥ 复制后打开淘宝",
                ((TextView) popup.getContentView().findViewById(R.id.pop_hongbao_text)).getText().toString());
        tap(1);
        Intent web = next();
        assertEquals(BaseWebActivity.class.getName(), web.getComponent().getClassName());
        assertTrue(web.getStringExtra("url").contains("activityId=xinren"));

        // shared to WeChat friends, the packet that the share hands on opens (optype 2: the browser)
        tap(5);
        // The holder array keeps the first VIEW intent found; other started intents popped while
        // polling are ignored.
        Intent[] view = new Intent[1];
        waitFor(() -> {
            Intent started = next();
            if (started != null && Intent.ACTION_VIEW.equals(started.getAction())) {
                view[0] = started;
            }
            return view[0] != null;
        });
        assertEquals("https://pages.tmall.com/wow/chaoshi/act/hongbao", view[0].getDataString());
    }
}
