/*
 * Tests the login screen against the SMSSDK stub, which keeps a random 4-digit code per number and
 * reveals it through sentCode. A code missing its first digit is refused with a toast and the
 * screen stays open. The full code stores the phone number under loginname_key10 and finishes the
 * screen.
 */
package com.renbetia.pic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import app.util.ClickGuard;
import app.util.KvStoreFacade;

import cn.smssdk.SMSSDK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ImageUserLoginActivityTest {

    @Test
    public void logsInWithTheSentCodeAndRefusesAShortOne() {
        ImageUserLoginActivity activity = Robolectric.buildActivity(ImageUserLoginActivity.class).setup().get();
        activity.phoneEdit.setText("13812345678");
        activity.sendCodeButton.performClick();
        String code = SMSSDK.sentCode("+86", "13812345678");

        // Drops the first digit, so "4821" becomes "821", which can never match.
        activity.codeEdit.setText(code.substring(1));
        // Cleared before each login tap so the earlier tap's time cannot hold this one back.
        ClickGuard.lastClickTime = 0;
        activity.loginButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("验证码错误，请重新输入", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        ClickGuard.lastClickTime = 0;
        activity.codeEdit.setText(code);
        activity.loginButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("13812345678", KvStoreFacade.getStringOrEmpty("loginname_key10"));
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }
}
