/*
 * Drives the mobile-binding screen from end to end against the test backend. A BaseWebActivity
 * caller asks for login with a CommonBean, and the test takes the intent it starts for result. The
 * test then builds BindMobileActivity from that same intent twice. In the first run the user is
 * new to the backend, so the phone form appears and sending a code is refused. In the second run
 * BaseApplication.aliSession names user tb1001, and the screen finishes by itself with the bind
 * result. The static currentUser and aliSession are set before each run and cleared at the end.
 */
package com.drasato.sq.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.ali.auth.third.core.model.Session;
import com.alibaba.baichuan.android.trade.AlibcTradeSDK;
import com.alibaba.baichuan.trade.biz.login.AlibcLogin;
import com.drasato.sq.R;
import com.drasato.sq.TestBackend;
import com.drasato.sq.base.BaseApplication;
import com.drasato.sq.base.BaseWebActivity;
import com.drasato.sq.bean.CommonBean;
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

/** Taobao login, then the mobile binding, as BaseActivity.loginForResult starts it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BindMobileActivityTest {

    @Test
    public void loginThenBind() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The returned Backend records the SMS messages it would send; lastSms is checked below to
        // prove that no code went out.
        Backend backend = TestBackend.use();
        // A fresh User built from the app's channel, so no token or mobile from an earlier test is
        // carried into this flow.
        BaseApplication.currentUser = new User(CommonUtils.getChannel(app));
        // The flow starts signed out whatever an earlier test left behind.
        AlibcLogin.getInstance().logout(null);
        AlibcTradeSDK.asyncInit(app, null);

        // setup() creates, starts and resumes a real caller, and the url extra gives it a page to
        // load; only its loginForResult is under test.
        BaseWebActivity caller = Robolectric.buildActivity(BaseWebActivity.class,
                new Intent(app, BaseWebActivity.class).putExtra("url", "https://wap.shop.example/")).setup().get();
        CommonBean bean = new CommonBean("https://item.taobao.com/item.htm?id=1", "item", null);
        // The request is started for result rather than as a plain start, so the shadow records it
        // as an IntentForResult that can be replayed below.
        caller.loginForResult(IntentKeys.REQUEST_CODE, bean);
        ShadowActivity.IntentForResult sent = shadowOf(caller).getNextStartedActivityForResult();
        // loginForResult must route to the binding screen, not to a login page directly.
        assertEquals(BindMobileActivity.class.getName(), sent.intent.getComponent().getClassName());

        // the stand-in login's Taobao user is new to the backend: the phone form shows; the
        // mobile pattern that the screen checks is blank, so no number gets a code
        final BindMobileActivity form = Robolectric.buildActivity(BindMobileActivity.class, sent.intent).setup().get();
        // The form's views change only after the backend answers, so the test polls for the
        // register box rather than reading views right after setup.
        TestBackend.waitFor(() -> form.findViewById(R.id.login_register_box).getVisibility() == View.VISIBLE);
        ((TextView) form.findViewById(R.id.login_input_phonecode)).setText("13900000021");
        // The number is rejected before any request is made, so the message is set at once and no
        // waiting is needed.
        form.findViewById(R.id.bt_login_send_code).performClick();
        assertEquals("请输入正确的手机号码", ((TextView) form.findViewById(R.id.login_regist_msg)).getText().toString());
        // Proves the refusal happened locally: the backend never saw a code request for this
        // number.
        assertNull(backend.lastSms("13900000021"));
        form.finish();

        // a Taobao user whose mobile is bound: he comes back with his token, saved, and the bean
        // goes back to the caller
        BaseApplication.currentUser = new User(CommonUtils.getChannel(app));
        BaseApplication.aliSession = new Session();
        // With this userid the screen finds a user the backend already has a mobile for, so it
        // needs no form.
        BaseApplication.aliSession.userid = "tb1001";
        // The same intent as the first run, so the bean sent back must equal the caller's bean.
        final BindMobileActivity bound = Robolectric.buildActivity(BindMobileActivity.class, sent.intent).setup().get();
        // The lookup is asynchronous; finishing is the screen's own signal that it is done.
        TestBackend.waitFor(bound::isFinishing);
        assertEquals(IntentKeys.RESULT_CODE_BIND, shadowOf(bound).getResultCode());
        // The result intent carries the bean under EXTRA_COMMON_BEAN, which is the key the caller
        // reads.
        CommonBean back = shadowOf(bound).getResultIntent().getParcelableExtra(IntentKeys.EXTRA_COMMON_BEAN);
        assertEquals(bean.url, back.url);
        assertEquals("tk-1001", BaseApplication.currentUser.token);
        // The saved copy is read back as JSON from the "share" prefs, showing the user was
        // persisted as well as held in memory.
        String saved = PrefsHelper.getInstance("share", app).getString("abram_user", "");
        assertEquals("13800000001", CommonUtils.fromJson(saved, User.class).getMobile());
        // Undoes the login and the static session this test set, which later tests would otherwise
        // see.
        AlibcLogin.getInstance().logout(null);
        BaseApplication.aliSession = null;
    }
}
