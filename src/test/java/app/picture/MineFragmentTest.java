package app.picture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;

import app.util.KvStoreFacade;
import app.util.LoginManager2;
import app.util.PayApi;

import com.alibaba.fastjson.JSON;
import com.calsatro.pic.PictureMainActivity;
import com.calsatro.pic.R;
import com.calsatro.pic.entity.User;

import localserver.LocalServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MineFragmentTest {

    @After
    public void forgetAgreement() {
        KvStoreFacade.remove("phone_init_finish10"); // prefs are kept in a static cache between tests
    }

    private static PictureMainActivity openMineTab() {
        KvStoreFacade.putString("phone_init_finish10", "finish");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PictureMainActivity.class).putExtra("tab_id", 0);
        PictureMainActivity activity = Robolectric.buildActivity(PictureMainActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void logoutClearsTheLogin() {
        KvStoreFacade.putString(KvStoreFacade.prefixKey("SP_LOGINED_INFO"), "{\"uid\":7,\"loginid\":\"u7\",\"phonenum\":\"13100000007\"}");
        PictureMainActivity activity = openMineTab();
        Button logout = activity.findViewById(R.id.logout_button);
        logout.performClick();
        assertNull(LoginManager2.loadLoginInfo());
        assertEquals(activity.getString(R.string.login), logout.getText().toString());
    }

    @Test
    public void contactConfirmCancelsTheAccountOnTheServer() throws Exception {
        LocalServer.start();
        LocalServer.get().reset();
        PayApi.postJson("http://service.example:8108/user", JSON.toJSONString(User.GetUserInfo(RuntimeEnvironment.getApplication())));
        PictureMainActivity activity = openMineTab();
        activity.findViewById(R.id.contact_item).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.confirm_button).performClick();
        for (int i = 0; i < 200 && LocalServer.get().users().get(0).getIsDel() != 1; i++) {
            Thread.sleep(25);
        }
        assertEquals(Integer.valueOf(1), LocalServer.get().users().get(0).getIsDel());
        assertFalse(confirm.isShowing());
        assertFalse(KvStoreFacade.getBoolean("phone_init_finish10"));
    }
}
