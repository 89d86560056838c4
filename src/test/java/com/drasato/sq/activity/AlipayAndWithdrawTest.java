/*
 * Each test signs a backend user in, starts a screen with the Intent the app would send, and
 * drives it by setting field text and clicking. It then checks the screen, the user kept in
 * BaseApplication and prefs, and the backend's own record. SMS codes are read from what the
 * backend recorded for the mobile. The tests run on a plain Application, so BaseApplication's own
 * startup does not run.
 */
package com.drasato.sq.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.drasato.sq.R;
import com.drasato.sq.TestBackend;
import com.drasato.sq.base.BaseApplication;
import com.drasato.sq.bean.User;
import com.drasato.sq.constant.IntentKeys;
import com.drasato.sq.stubserver.Backend;
import com.drasato.sq.utils.CommonUtils;
import com.drasato.sq.utils.PrefsHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * Binding and changing the Alipay account (an SMS code to the saved mobile) and withdrawing to it,
 * each screen started with the Intent that the app sends, against the stand-in backend.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AlipayAndWithdrawTest {

    private static final Application APP = RuntimeEnvironment.getApplication();

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * setText on the TextView type also covers the EditText fields of these screens.
     */
    private static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /** Asks for the code, types the one that the SMS carried, names the account and submits. */
    private static void sendCodeAndSubmit(Activity screen, Backend backend, String mobile, String name, String account)
            throws InterruptedException {
        screen.findViewById(R.id.bt_login_send_code).performClick();
        // The message shows the full number, although the screen itself displays a masked one.
        TestBackend.waitFor(() -> text(screen, R.id.login_regist_msg).equals("验证码已发送至 " + mobile));
        // lastSms returns the code that the backend recorded as sent to this mobile.
        type(screen, R.id.et_code, backend.lastSms(mobile));
        type(screen, R.id.bindalipay_name_text, name);
        type(screen, R.id.bindalipay_zhifubao_text, account);
        screen.findViewById(R.id.bt_login_regist_up).performClick();
        // The test expects the screen to finish itself after a successful submit; the wait ends
        // when isFinishing becomes true, and after 10 s it fails instead.
        TestBackend.waitFor(screen::isFinishing);
    }

    @Test
    public void bindAlipay() throws Exception {
        Backend backend = TestBackend.use();
        TestBackend.signIn(APP, "tb1005");
        // AuserFragment's "立即绑定"
        BindAlipaynoActivity screen = Robolectric.buildActivity(BindAlipaynoActivity.class,
                new Intent(APP, BindAlipaynoActivity.class)).setup().get();
        // The saved mobile 13800000005 is shown with its middle four digits starred.
        assertEquals("138****0005", text(screen, R.id.login_input_phonecode));

        sendCodeAndSubmit(screen, backend, "13800000005", "赵六", "zhaoliu@example.com");
        assertEquals(IntentKeys.RESULT_CODE, shadowOf(screen).getResultCode());
        assertEquals("zhaoliu@example.com", BaseApplication.currentUser.getAlipayno());
        // The signed-in user is kept as JSON under "abram_user" in the "share" prefs; reading it
        // back checks that the new real name was persisted.
        String saved = PrefsHelper.getInstance("share", APP).getString("abram_user", "");
        assertEquals("赵六", CommonUtils.fromJson(saved, User.class).getRealname());
        // A fresh login answer from the backend shows that the account was stored on the server as
        // well as in the app.
        assertEquals("zhaoliu@example.com", TestBackend.user("tb1005").getAlipayno());
    }

    /** "修改支付宝" on the withdraw screen, the change, and its result back on that screen. */
    @Test
    public void changeAlipayFromWithdraw() throws Exception {
        Backend backend = TestBackend.use();
        TestBackend.signIn(APP, "tb1001");
        TiXianActivity tixian = Robolectric.buildActivity(TiXianActivity.class, new Intent(APP, TiXianActivity.class)).setup().get();
        tixian.findViewById(R.id.tixian_zhifubao_update).performClick();
        // The withdraw screen starts the change screen for a result, so the request code tells the
        // two flows apart.
        ShadowActivity.IntentForResult sent = shadowOf(tixian).getNextStartedActivityForResult();
        assertEquals(IntentKeys.REQUEST_UPDATE_ALIPAYNO, sent.requestCode);

        // The change screen is built from the exact Intent that was sent, so its pre-filled name
        // comes from that Intent.
        UpdateAlipaynoActivity update = Robolectric.buildActivity(UpdateAlipaynoActivity.class, sent.intent).setup().get();
        assertEquals("张三", text(update, R.id.bindalipay_name_text));
        sendCodeAndSubmit(update, backend, "13800000001", "张三", "zs-new@example.com");
        assertEquals("zs-new@example.com", TestBackend.user("tb1001").getAlipayno());

        // Hands the change screen's result back to the withdraw screen, as onActivityResult would,
        // so it can show the new account.
        shadowOf(tixian).receiveResult(sent.intent, shadowOf(update).getResultCode(), shadowOf(update).getResultIntent());
        assertEquals("zs-new@example.com", text(tixian, R.id.tixian_zhifubao_text));
    }

    /**
     * Types an amount, taps withdraw, and confirms through the right-hand button of the dialog
     * that the tap opened.
     */
    private static void withdraw(TiXianActivity screen, String amount) {
        type(screen, R.id.tixian_input_edit, amount);
        screen.findViewById(R.id.tixian_bt).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_right).performClick();
    }

    /** More than 0, at least 5, not over the balance: else a message and no request. */
    @Test
    public void withdrawAmountRules() throws Exception {
        User user = TestBackend.signIn(APP, "tb1002");
        TiXianActivity screen = Robolectric.buildActivity(TiXianActivity.class, new Intent(APP, TiXianActivity.class)).setup().get();
        // Four cases: "0" hits the not-above-zero rule, "4.99" the 5 yuan minimum, balance + 1 the
        // balance limit, and "." is not a number.
        String[][] cases = {{"0", "提现金额不能少于等于0"}, {"4.99", "提现金额至少为5元"},
                {String.valueOf(user.getMoney() + 1), "余额不足，无法提现哦!"}, {".", "请先输入正确提现金额"}};
        for (String[] c : cases) {
            withdraw(screen, c[0]);
            assertEquals(c[1], text(screen, R.id.tixian_msg));
        }
        // An unchanged backend balance shows that none of the rejected amounts sent a request.
        assertEquals(user.getMoney(), TestBackend.user("tb1002").getMoney(), 0f);
    }

    /** A withdrawal lowers the balance here and in the backend; the me tab hears of it. */
    @Test
    public void withdraw() throws Exception {
        float before = TestBackend.signIn(APP, "tb1002").getMoney();
        // AuserFragment starts it for REQUEST_CODE_USER, and waits for RESULT_TIXIAN_SUCCESS
        TiXianActivity screen = Robolectric.buildActivity(TiXianActivity.class, new Intent(APP, TiXianActivity.class)).setup().get();
        screen.findViewById(R.id.tixian_all_withdrawals).performClick();
        // "All" fills in only the whole part of the balance; for example, 12.34 becomes "12".
        assertEquals(String.valueOf((int) before), text(screen, R.id.tixian_input_edit));
        withdraw(screen, "5");
        TestBackend.waitFor(() -> text(screen, R.id.tixian_msg).startsWith("提现申请已提交"));

        // For example, a balance of 12.34 leaves "7.34" after a 5 yuan withdrawal.
        String left = String.format("%.2f", before - 5);
        assertEquals(left + " 元", text(screen, R.id.tixain_all_moneye_text));
        assertEquals(left, String.format("%.2f", TestBackend.user("tb1002").getMoney()));
        assertEquals(IntentKeys.RESULT_TIXIAN_SUCCESS, shadowOf(screen).getResultCode());
        assertTrue(BaseApplication.currentUser.getMoney() < before);

        // at the same time, newest first, in the withdrawal records and in the fund log
        MoneyListActivity records = Robolectric.buildActivity(MoneyListActivity.class, new Intent(APP, MoneyListActivity.class)).setup().get();
        // Waits until the list has drawn a row, which only happens once the backend's records have
        // arrived.
        TestBackend.waitFor(() -> records.findViewById(R.id.moneylist_applytime) != null);
        MoneyLogsActivity log = Robolectric.buildActivity(MoneyLogsActivity.class, new Intent(APP, MoneyLogsActivity.class)).setup().get();
        TestBackend.waitFor(() -> log.findViewById(R.id.moneylogs_addtime) != null);
        // The log shows the time on two lines; once the newline is replaced by a space, it matches
        // the record's time after the "申请时间 " prefix.
        assertEquals(text(records, R.id.moneylist_applytime), "申请时间 " + text(log, R.id.moneylogs_addtime).replace('\n', ' '));
    }
}
