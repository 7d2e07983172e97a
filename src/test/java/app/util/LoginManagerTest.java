/*
 * Tests LoginManager against LocalServer. SMS codes are accepted only for the exact number the
 * server kept them under, and updatePhoneNumber keeps the stored login when the server has no
 * matching user.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import localserver.LocalServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LoginManagerTest {

    @Test
    public void smsCodeChecksOnlyTheKeptCode() {
        LocalServer server = LocalServer.start();
        server.reset();
        assertTrue(LoginManager.sendSmsCode("13800001111"));
        String code = server.smsCode("13800001111");
        // other is chosen to differ from the real code, whatever that code turns out to be.
        String other = code.equals("000000") ? "111111" : "000000";
        assertFalse(LoginManager.checkSmsCode("13800001111", other));
        // The right code under a different number fails, so codes are kept per number.
        assertFalse(LoginManager.checkSmsCode("13900002222", code));
        assertTrue(LoginManager.checkSmsCode("13800001111", code));
        // A five-digit number is refused, and sendSmsCode returns false.
        assertFalse(LoginManager.sendSmsCode("12345"));
    }

    @Test
    public void bindingAPhoneToALoginTheServerLacksKeepsTheLogin() {
        LocalServer.start().reset();
        // The stored login has uid 7, but the server was just reset, so it holds no such user.
        KvStoreFacade.putString(KvStoreFacade.prefixKey("SP_LOGINED_INFO"), "{\"uid\":7,\"loginid\":\"u7\"}");
        new LoginManager().updatePhoneNumber(RuntimeEnvironment.getApplication(), "13800001111", "MineFragment");
        assertEquals("u7", LoginManager.loadLoginInfo().getLoginid());
        // The login is cleared here because this class has no teardown of its own.
        LoginManager.clearLoginInfo();
    }
}
