/*
 * Checks that the orders screen lists only paid orders, later pay time first, and otherwise shows
 * the empty view. order() builds an order with OrderUtils, sets its pay time and posts its JSON
 * straight to the orders endpoint, which the local server answers. Each screen is built after the
 * server state it should show has been set.
 */
package com.renbetia.pic;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;

import app.util.OrderUtils;
import app.util.PayApi;

import com.alibaba.fastjson.JSON;
import com.calsatro.pic.entity.Orders;

import localserver.LocalServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ImageOrderActivityTest {

    /**
     * Waits up to 100 × 100 ms for the home button to reach the expected visibility, which the
     * test takes as the sign that loading has settled.
     */
    private static ImageOrderActivity shown(int visibleHome) throws InterruptedException {
        ImageOrderActivity a = Robolectric.buildActivity(ImageOrderActivity.class).setup().get();
        for (int i = 0; i < 100 && a.homeButton.getVisibility() != visibleHome; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return a;
    }

    private static void order(String no, String payTime) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Orders order = OrderUtils.buildOrder(context, no, "1", "11", 1, 3800, "", 1);
        order.setPayTime(payTime);
        PayApi.postJson("https://server.example:8108/orders", JSON.toJSONString(order));
    }

    @Test
    public void ordersScreenListsPaidOrdersNewestFirstOrShowsTheEmptyView() throws Exception {
        LocalServer server = LocalServer.start();
        server.reset();
        order("10001", "2026-01-02 10:00:00");
        // The only order, 10001, is still unpaid, so the empty view shows.
        ImageOrderActivity none = shown(View.GONE);
        assertEquals(View.VISIBLE, none.emptyView.getVisibility());

        order("10002", "2026-03-04 10:00:00");
        server.markPaid("10001");
        server.markPaid("10002");
        ImageOrderActivity list = shown(View.VISIBLE);
        assertEquals(View.GONE, list.emptyView.getVisibility());
        assertEquals(2, list.orderList.getAdapter().getItemCount());
        // 10002 has the later pay time, so it comes first.
        assertEquals("10002", list.orders.get(0).getOrderNo());
        assertEquals("10001", list.orders.get(1).getOrderNo());
    }
}
