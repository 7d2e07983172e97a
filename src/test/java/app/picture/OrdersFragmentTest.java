/*
 * Robolectric test of the orders tab of PictureMainActivity, opened with tab_id 1. The tab loads
 * this device's orders from LocalServer in the background and shows them in orders_list, or shows
 * empty_layout when there are none. Before each test the server is reset and the agreement flag
 * stored; afterwards the flag is removed. awaitList waits for the load to deliver an adapter, then
 * measures and lays out the list so its rows can be read.
 */
package app.picture;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.util.DeviceUtils;
import app.util.KvStoreFacade;
import app.util.PayApi;

import com.calsatro.pic.PictureMainActivity;
import com.calsatro.pic.R;

import localserver.LocalServer;

import org.junit.Before;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class OrdersFragmentTest {

    @After
    public void forgetAgreement() {
        KvStoreFacade.remove("phone_init_finish10"); // prefs are kept in a static cache between tests
    }

    @Before
    public void server() {
        LocalServer.start();
        LocalServer.get().reset();
        KvStoreFacade.putString("phone_init_finish10", "finish");
    }

    private static PictureMainActivity openOrdersTab() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PictureMainActivity.class).putExtra("tab_id", 1);
        return Robolectric.buildActivity(PictureMainActivity.class, intent).setup().get();
    }

    /** Idles the main looper until the orders list has an adapter (the load runs in the background). */
    private static RecyclerView awaitList(PictureMainActivity activity) throws InterruptedException {
        RecyclerView list = activity.findViewById(R.id.orders_list);
        // A set adapter marks that the background load has delivered; the loop gives up after 200
        // tries of 25 ms, about 5 seconds.
        for (int i = 0; i < 200 && list.getAdapter() == null; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Measuring at exactly 1080 wide and at most 2000 tall, then laying out, makes the
        // RecyclerView create and bind its visible rows; until then getChildAt(0) has no child to
        // return.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        return list;
    }

    @Test
    public void listsPaidOrdersNewestFirstOrTheEmptyView() throws Exception {
        PictureMainActivity empty = openOrdersTab();
        // A freshly reset server holds no orders, so the adapter is empty and the empty view is
        // visible.
        assertEquals(0, awaitList(empty).getAdapter().getItemCount());
        assertEquals(View.VISIBLE, empty.findViewById(R.id.empty_layout).getVisibility());

        // The orders carry this device's id as phoneId, so the tab's load for this device finds
        // them.
        String device = DeviceUtils.getDeviceId(RuntimeEnvironment.getApplication());
        for (String no : new String[]{"A100", "B200"}) {
            // B200 gets the later payTime (1700000500000 against 1700000000000), so newest-first
            // order puts it in row 0.
            String payTime = no.equals("A100") ? "1700000000000" : "1700000500000";
            PayApi.postJson("https://api.example:8108/orders", "{\"orderNo\":\"" + no + "\",\"phoneId\":\"" + device
                    + "\",\"apkId\":10,\"mimeType\":\"11\",\"payTime\":\"" + payTime + "\",\"vipTime\":\"" + payTime + "\"}");
            // markPaid makes each posted order paid, which is what the tab lists.
            LocalServer.get().markPaid(no);
        }
        // A second activity is launched because the first one finished its load before the orders
        // existed.
        PictureMainActivity two = openOrdersTab();
        RecyclerView list = awaitList(two);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals(View.GONE, two.findViewById(R.id.empty_layout).getVisibility());
        TextView first = list.getChildAt(0).findViewById(R.id.tv_order_no);
        // The row text is a string resource formatted with the order number, so B200 in row 0
        // confirms the ordering.
        assertEquals(two.getString(2131821046, "B200"), first.getText().toString());
    }
}
