package com.calsatro.pic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.export.ExportFragment;
import app.picture.MineFragment;
import app.picture.OrdersFragment;
import app.util.ClickGuard;
import app.util.ImagePicker;
import app.util.KvStoreFacade;
import app.util.OrderUtils;
import app.util.SafUtils;

import com.calsatro.pic.entity.NineGridMenu;

import localserver.LocalServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class PictureMainActivityTest {

    @After
    public void forgetAgreement() {
        KvStoreFacade.remove("phone_init_finish10"); // prefs are kept in a static cache between tests
    }

    private static Class<?> shown(PictureMainActivity activity) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f.isVisible()) {
                return f.getClass();
            }
        }
        return null;
    }

    @Test
    public void switchTabAndTabIdPickTheFragment() {
        KvStoreFacade.putString("phone_init_finish10", "finish");
        PictureMainActivity activity = Robolectric.buildActivity(PictureMainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ExportFragment.class, shown(activity));
        activity.switchTab(0);
        assertEquals(MineFragment.class, shown(activity));
        assertEquals(View.GONE, activity.findViewById(R.id.home_entries).getVisibility());
        activity.switchTab(2);
        assertEquals(ExportFragment.class, shown(activity));

        Intent intent = new Intent(activity, PictureMainActivity.class).putExtra("tab_id", 1);
        PictureMainActivity orders = Robolectric.buildActivity(PictureMainActivity.class, intent).setup().get();
        assertEquals(OrdersFragment.class, shown(orders));
        orders.findViewById(R.id.picture_button).performClick();
        assertEquals(ExportFragment.class, shown(orders));
    }

    @Test
    public void homeEntriesStartTheirScreensWithExtras() {
        KvStoreFacade.putString("phone_init_finish10", "finish");
        PictureMainActivity activity = Robolectric.buildActivity(PictureMainActivity.class).setup().get();
        LinearLayout entries = activity.findViewById(R.id.home_entry_list);
        assertEquals(12, entries.getChildCount());
        entries.getChildAt(5).performClick();
        Intent recovery = shadowOf(activity).getNextStartedActivity();
        assertEquals(RepairRecoveryActivity.class.getName(), recovery.getComponent().getClassName());
        assertEquals("181", recovery.getStringExtra("businessMimeType"));
        entries.getChildAt(10).performClick();
        Intent clear = shadowOf(activity).getNextStartedActivity();
        assertEquals(RepairPaymentClearActivity.class.getName(), clear.getComponent().getClassName());
        assertTrue("6".equals(clear.getStringExtra("businessType")) && "65".equals(clear.getStringExtra("businessMimeType")));
        entries.getChildAt(11).performClick();
        assertEquals("com.renbetia.pic.ImageOrderComboActivity",
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theWechatFolderGrantIsKeptAndOpensTheList() {
        KvStoreFacade.putString("phone_init_finish10", "finish");
        PictureMainActivity activity = Robolectric.buildActivity(PictureMainActivity.class).setup().get();
        ImagePicker.onMenuClick(activity, activity, new NineGridMenu(1, "WeChat images", "", 0));
        assertEquals(PictureGlobalDialogActivity.class.getName(),
                shadowOf(activity).getNextStartedActivityForResult().intent.getComponent().getClassName());
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, picker.intent.getAction());
        Uri folder = Uri.parse("content://com.android.externalstorage.documents/tree/primary%3AAndroid%2Fdata%2Fcom.tencent.mm");
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().setData(folder).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION));
        assertTrue(SafUtils.hasAccessForPath(activity, "com.tencent.mm"));
        ImagePicker.onMenuClick(activity, activity, new NineGridMenu(1, "WeChat images", "", 0));
        assertEquals(RepairOrderDetailActivity.class.getName(),
                shadowOf(activity).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    private static boolean listsOrders(RecyclerView list, int count) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            if (list.getAdapter() != null && list.getAdapter().getItemCount() == count) {
                return true;
            }
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return false;
    }

    @Test
    public void checkMyOrdersBringsTheOneMainScreenToItsOrdersTabWhichReloads() throws Exception {
        LocalServer.start().reset();
        KvStoreFacade.putString("phone_init_finish10", "finish");
        ActivityController<PictureMainActivity> main = Robolectric.buildActivity(PictureMainActivity.class).setup();
        main.get().switchTab(1);
        RecyclerView list = main.get().findViewById(R.id.orders_list);
        assertTrue(listsOrders(list, 0));
        main.get().switchTab(2);

        OrderUtils.submitOrder(main.get(), "10999", "1", "11", 3, 1800, "", 1);
        LocalServer.get().markPaid("10999");
        ClickGuard.lastClickTime = 0;
        RepairPaymentSuccessActivity success = Robolectric.buildActivity(RepairPaymentSuccessActivity.class).setup().get();
        success.checkVipButton.performClick();
        Intent check = shadowOf(success).getNextStartedActivity();
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, main.get().getPackageManager().getActivityInfo(check.getComponent(), 0).launchMode);
        main.newIntent(check);
        assertEquals(OrdersFragment.class, shown(main.get()));
        main.get().findViewById(R.id.reload_box).performClick();
        assertTrue(listsOrders(list, 1));
    }
}
