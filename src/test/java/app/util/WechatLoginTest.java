package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.calsatro.pic.entity.LoginEntity;

import localserver.LocalServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WechatLoginTest {

    @Test
    public void wechatCodeLogsTheUserIn() {
        LocalServer server = LocalServer.start();
        server.reset();
        WechatLogin.loginWithWechatCode(RuntimeEnvironment.getApplication(), "code-1", "MineFragment");
        LoginEntity stored = server.logins().get(0);
        assertEquals(2, stored.getType());
        assertTrue(stored.getAvartarUrl().startsWith("https://api.weixin.qq.com/sns/avatar/o"));
        assertTrue(stored.getNickname().startsWith("%E5%BE%AE%E4%BF%A1"));
        assertEquals(stored.getLoginid(), LoginManager2.loadLoginInfo().getLoginid());
    }
}
