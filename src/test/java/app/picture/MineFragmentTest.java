/*
 * Robolectric tests of the mine tab of PictureMainActivity, opened with tab_id 0 after the
 * agreement flag is stored. They cover SMS login, WeChat login with a spent and a fresh code,
 * local logout and account cancellation. Results are checked through the text of logout_button,
 * which shows one label when logged in and R.string.login when not, through LoginManager's stored
 * login and through LocalServer's records. Background work is awaited by waitFor, which polls a
 * condition up to 200 times with a 50 ms sleep (about 10 seconds) and returns without failing if
 * it never holds, leaving the assertions to report it. The teardown removes both the agreement
 * flag and the stored login, so each test starts logged out.
 */
package app.picture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;

import app.util.KvStoreFacade;
import app.util.LoginManager;
import app.util.PayApi;
import b.c.a.threading.BackgroundTask;
import b.c.a.threading.LoginRedirector;

import com.alibaba.fastjson.JSON;
import com.calsatro.pic.PictureMainActivity;
import com.calsatro.pic.R;
import com.calsatro.pic.SmsVerifyCodeLoginActivity;
import com.calsatro.pic.entity.User;
import com.calsatro.pic.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import localserver.LocalServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class MineFragmentTest {

    @After
    public void forgetAgreement() {
        KvStoreFacade.remove("phone_init_finish10"); // prefs are kept in a static cache between tests
        LoginManager.clearLoginInfo();
    }

    private static PictureMainActivity openMineTab() {
        // The flag is stored before building so the agreement dialog does not cover the tab.
        KvStoreFacade.putString("phone_init_finish10", "finish");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PictureMainActivity.class).putExtra("tab_id", 0);
        PictureMainActivity activity = Robolectric.buildActivity(PictureMainActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // The condition is tested before the first sleep, so an already true condition costs no
        // wait.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            // Idling after each sleep delivers results posted from background threads to the views
            // before the next check.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void anSmsLoginFromTheMineTabReadsLogOut() throws Exception {
        LocalServer server = LocalServer.start();
        server.reset();
        PictureMainActivity activity = openMineTab();
        Button login = activity.findViewById(R.id.logout_button);
        ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        waitFor(() -> { // taps until the one-click check, run in the background, has fallen back to SMS
            login.performClick();
            // The started intent goes into a one-element array because a lambda can only capture
            // effectively final locals.
            return (started[0] = shadowOf(activity).getNextStartedActivityForResult()) != null;
        });
        // The SMS activity is built from the captured intent itself, so whatever the mine tab put
        // on it reaches the activity.
        ActivityController<SmsVerifyCodeLoginActivity> controller =
                Robolectric.buildActivity(SmsVerifyCodeLoginActivity.class, started[0].intent).setup();
        SmsVerifyCodeLoginActivity sms = controller.get();
        sms.phoneEdit.setText("13812345678");
        sms.sendCodeButton.performClick();
        // LocalServer keeps the code it would have sent, so the test reads it back instead of
        // receiving a message.
        waitFor(() -> server.smsCode("13812345678") != null);
        sms.codeEdit.setText(server.smsCode("13812345678"));
        sms.loginButton.performClick();
        // The SMS activity finishing itself marks the end of its login.
        waitFor(sms::isFinishing);
        controller.destroy();
        LoginRedirector.recordsByKey.clear();
        shadowOf(Looper.getMainLooper()).idle();
        // The logged-in label is compared through its raw resource number, the same one
        // logoutClearsTheLogin expects for a stored login.
        assertEquals(activity.getString(2131820784), login.getText().toString());
    }

    /** Hands WXEntryActivity WeChat's SendAuth answer, as WeChat would, and waits for its login task. */
    private static void answerWechatLogin(String code) throws Exception {
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = code;
        resp.state = "PictureMainActivity";
        // The completed-task count is taken before onResp, so the wait below ends only once at
        // least one more task on BackgroundTask.executor has finished.
        long done = BackgroundTask.executor.getCompletedTaskCount();
        entry.onResp(resp);
        // onResp must finish the entry activity at once, before its login task completes.
        assertTrue(entry.isFinishing());
        waitFor(() -> BackgroundTask.executor.getCompletedTaskCount() > done);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aWechatCodeLogsInAndASpentCodeChangesNothing() throws Exception {
        LocalServer server = LocalServer.start();
        server.reset();
        PictureMainActivity activity = openMineTab();
        Button login = activity.findViewById(R.id.logout_button);
        PayApi.getRaw("https://api.weixin.qq.com/sns/oauth2/access_token?code=spent"); // a code is good once
        // The code was already exchanged just above, so this attempt must leave no login on the
        // server or device and keep the button on the login label.
        answerWechatLogin("spent");
        assertTrue(server.logins().isEmpty());
        assertNull(LoginManager.loadLoginInfo());
        assertEquals(activity.getString(R.string.login), login.getText().toString());

        answerWechatLogin("fresh");
        // The spent code added no login, so the first recorded one is the fresh code's, and its
        // type must be 2.
        assertEquals(2, server.logins().get(0).getType());
        assertEquals(activity.getString(2131820784), login.getText().toString());
    }

    @Test
    public void logoutClearsTheLogin() {
        // A login JSON stored under the prefixed SP_LOGINED_INFO key before launch makes the tab
        // open in the logged-in state.
        KvStoreFacade.putString(KvStoreFacade.prefixKey("SP_LOGINED_INFO"), "{\"uid\":7,\"loginid\":\"u7\",\"phonenum\":\"13100000007\"}");
        PictureMainActivity activity = openMineTab();
        Button logout = activity.findViewById(R.id.logout_button);
        assertEquals(activity.getString(2131820784), logout.getText().toString());
        // Logout here needs no server setup: it clears the stored login and switches the label
        // back.
        logout.performClick();
        assertNull(LoginManager.loadLoginInfo());
        assertEquals(activity.getString(R.string.login), logout.getText().toString());
    }

    @Test
    public void contactConfirmCancelsTheAccountOnTheServer() throws Exception {
        LocalServer.start();
        LocalServer.get().reset();
        // The device's own user is registered directly, so the cancellation has a server record to
        // mark.
        PayApi.postJson("https://service.example:8108/user", JSON.toJSONString(User.GetUserInfo(RuntimeEnvironment.getApplication())));
        PictureMainActivity activity = openMineTab();
        activity.findViewById(R.id.contact_item).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.confirm_button).performClick();
        // The cancellation runs in the background; this loop polls up to 200 times at 25 ms for
        // isDel to become 1, without idling the looper.
        for (int i = 0; i < 200 && LocalServer.get().users().get(0).getIsDel() != 1; i++) {
            Thread.sleep(25);
        }
        assertEquals(Integer.valueOf(1), LocalServer.get().users().get(0).getIsDel());
        assertFalse(confirm.isShowing());
        // Cancelling also removes the agreement flag, so a later launch starts from the first-run
        // state again.
        assertFalse(KvStoreFacade.getBoolean("phone_init_finish10"));
    }
}
