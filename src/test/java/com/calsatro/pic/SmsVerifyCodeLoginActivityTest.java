/*
 * Tests the SMS code login screen, reached as LoginManager reaches it when one-click sign-in is
 * unavailable. The phone-auth SDK stub reports that the environment check failed, so
 * oneClickEnabled goes false and oneClickLogin starts the screen for request 2860. The test object
 * registers on the EventBus to collect EventEntity posts, and the local server records the codes
 * it "sends" and the logins it accepts. waitFor bridges the asynchronous answers by sleeping and
 * idling the main looper.
 */
package com.calsatro.pic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import app.util.KvStoreFacade;
import app.util.LoginManager;

import b.c.a.rxbus.EventBus;
import b.c.a.rxbus.Subscribe;
import b.c.a.threading.LoginRedirector;

import com.calsatro.pic.entity.EventEntity;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import localserver.LocalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SmsVerifyCodeLoginActivityTest {
    static final String PHONE = "13812345678";
    /**
     * Filled by onEvent while this object is registered, between open and close.
     */
    final List<EventEntity> events = new CopyOnWriteArrayList<>();
    LocalServer server;
    ActivityController<SmsVerifyCodeLoginActivity> controller;
    SmsVerifyCodeLoginActivity activity;

    @Subscribe
    public void onEvent(EventEntity event) {
        events.add(event);
    }

    /** Opens the screen the way LoginManager does when one-click sign-in is unavailable. */
    @Before
    public void open() throws Exception {
        server = LocalServer.start();
        server.reset();
        EventBus.getDefault().register(this);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        LoginManager loginManager = new LoginManager();
        loginManager.checkLoginStatus(host);
        // The failed check is posted to the main looper, so it takes waitFor's idling before the
        // flag clears.
        waitFor(() -> !loginManager.oneClickEnabled);
        loginManager.oneClickLogin(host, host, 5000, "PictureMainActivity");
        // The SMS screen is built from the very intent LoginManager started, so it carries the
        // same extras.
        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(2860, started.requestCode);
        controller = Robolectric.buildActivity(SmsVerifyCodeLoginActivity.class, started.intent).setup();
        activity = controller.get();
        activity.phoneEdit.setText(PHONE);
    }

    @After
    public void close() {
        controller.destroy();
        // A static map; clearing it stops one test's records from reaching the next.
        LoginRedirector.recordsByKey.clear();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Up to 200 rounds of 50 ms, about 10 s. It returns quietly on timeout, so the assertions
     * after it report the failure.
     */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void theSentCodeLogsInAndCloses() throws Exception {
        activity.sendCodeButton.performClick();
        // The server keeps the code it issued per phone number, and the test types it in like a
        // user.
        waitFor(() -> server.smsCode(PHONE) != null);
        activity.codeEdit.setText(server.smsCode(PHONE));
        activity.loginButton.performClick();
        waitFor(activity::isFinishing);

        assertEquals(PHONE, server.logins().get(0).getPhonenum());
        assertTrue(KvStoreFacade.getStringOrEmpty(KvStoreFacade.prefixKey("SP_LOGINED_INFO")).contains(PHONE));
        // The login posts event 2861, whose attach names the screen passed to oneClickLogin.
        assertEquals(2861, events.get(0).what);
        assertEquals("PictureMainActivity", events.get(0).attach);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void aScreenReopenedAfterTheCountdownCanSendAgain() throws Exception {
        // Shortening the countdown to 1 s lets the button re-enable within waitFor's limit.
        activity.countdown.durationMillis = 1000;
        activity.sendCodeButton.performClick();
        waitFor(activity.sendCodeButton::isEnabled);
        controller.destroy();
        // A fresh screen built with the same intent must start enabled, with no countdown record
        // carried over.
        controller = Robolectric.buildActivity(SmsVerifyCodeLoginActivity.class, activity.getIntent()).setup();
        assertTrue(controller.get().sendCodeButton.isEnabled());
        assertNull(controller.get().countdown.record);
    }

    @Test
    public void aWrongCodeOrABadNumberIsRefused() throws Exception {
        activity.sendCodeButton.performClick();
        waitFor(() -> server.smsCode(PHONE) != null);
        activity.codeEdit.setText("0000");
        activity.loginButton.performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(activity.getString(R.string.sms_wrong_code), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        assertTrue(server.logins().isEmpty());

        // A ten-digit number is refused at once, with no waiting; no code is issued for it.
        activity.phoneEdit.setText("1231234567");
        activity.sendCodeButton.performClick();
        assertEquals(activity.getString(R.string.sms_bad_number), ShadowToast.getTextOfLatestToast());
        assertNull(server.smsCode("1231234567"));
    }

    @Test
    public void aTapBeforeTheOneClickCheckHasEndedOpensSmsLogin() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        new LoginManager().oneClickLogin(host, host, 5000, "PictureMainActivity");
        assertEquals(2860, shadowOf(host).getNextStartedActivityForResult().requestCode);
    }
}
