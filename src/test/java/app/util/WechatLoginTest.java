/*
 * Runs WechatLogin and PayApi against the in-process LocalServer. One test logs in with a code and
 * compares the login the server recorded (type 2, with the expected avatar and nickname prefixes)
 * against the id LoginManager saved locally. The other subscribes the test to the default EventBus
 * and checks that two failing avatar downloads each post an event with code 2872 and leave no file
 * behind.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import b.c.a.rxbus.EventBus;
import b.c.a.rxbus.Subscribe;

import com.calsatro.pic.entity.EventEntity;
import com.calsatro.pic.entity.LoginEntity;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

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
        // The server's login id must equal the saved one, which ties the sign-in to the stored
        // session.
        assertEquals(stored.getLoginid(), LoginManager.loadLoginInfo().getLoginid());
    }

    /**
     * onEvent fills this list from whatever thread the bus delivers on, and waitForEvents reads
     * size() from the test thread.
     */
    private final List<EventEntity> events = new CopyOnWriteArrayList<>();

    @Subscribe
    public void onEvent(EventEntity event) {
        events.add(event);
    }

    /**
     * Polls up to 200 times at 50 ms, about 10 seconds, and idles the main looper each round so
     * main-thread deliveries run. A timeout does not fail here; the asserts catch it.
     */
    private void waitForEvents(int count) throws InterruptedException {
        for (int i = 0; i < 200 && events.size() < count; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void aFailedAvatarDownloadIsReportedAndWritesNoFile() throws Exception {
        LocalServer.start().reset();
        EventBus.getDefault().register(this);
        File folder = RuntimeEnvironment.getApplication().getExternalFilesDir("Avartar");
        File avatar = new File(folder, "avartar");
        PayApi.downloadFile("https://api.weixin.qq.com/sns/no-such-avatar", avatar.getPath(), "", "WechartUtil");
        waitForEvents(1);
        PayApi.downloadFile("https://api.weixin.qq.com/sns/avatar/o1", folder.getPath(), "", "WechartUtil"); // a folder is no file
        waitForEvents(2);
        EventBus.getDefault().unregister(this);
        assertEquals(2872, events.get(0).what);
        assertFalse(avatar.exists());
        assertEquals(2872, events.get(1).what);
    }
}
