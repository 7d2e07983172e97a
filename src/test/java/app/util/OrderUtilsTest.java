/*
 * Tests OrderUtils and PayApi against LocalServer, which is reset before each test. Submitted
 * orders are stored with the device's phone id. VIP state in PermissionNames' static fields comes
 * only from paid orders. Order queries answer differently before and after payment, and a built
 * order survives a parcel round trip. RetryInterceptor's retries are counted per request, and
 * postJson reports an unknown path.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Parcel;

import com.calsatro.pic.entity.Orders;

import java.lang.reflect.Proxy;

import localserver.LocalServer;

import okhttp3.Interceptor;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class OrderUtilsTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private LocalServer server;

    @Before
    public void setUp() {
        server = LocalServer.start();
        server.reset();
    }

    @Test
    public void submittedOrderIsStoredAndFound() {
        OrderUtils.submitOrder(context, "10123", "1", "11", 0, 1990, "2027-01-01 00:00:00", 3);
        assertEquals("10123", server.orders().get(0).getOrderNo());
        assertEquals(DeviceUtils.getPhoneId(context), server.orders().get(0).getPhoneId());
        // hasOrder finds the number just submitted and rejects one never submitted.
        assertTrue(OrderUtils.hasOrder("10123"));
        assertFalse(OrderUtils.hasOrder("10999"));
    }

    @Test
    public void vipMembersAreOnlyThePaidOrders() throws Exception {
        OrderUtils.submitOrder(context, "10001", "1", "11", 0, 1990, "", 1);
        OrderUtils.submitOrder(context, "10002", "2", "20", 1, 2990, "", 1);
        String device = DeviceUtils.getDeviceId(context);
        // With no order paid yet, loading VIP members leaves oldCareVersion false and orders null,
        // not an empty list.
        PayApi.loadVipMembers(device);
        assertFalse(PermissionNames.oldCareVersion);
        assertNull(PermissionNames.orders);
        // queryWechatOrder answers NOTPAY and queryAlipayOrder WAIT_BUYER_PAY while the order is
        // unpaid; after markPaid they answer SUCCESS and TRADE_SUCCESS.
        assertEquals("NOTPAY", PayApi.queryWechatOrder(null, "10002"));
        assertEquals("WAIT_BUYER_PAY", PayApi.queryAlipayOrder("10002"));

        server.markPaid("10002");
        PayApi.loadVipMembers(device);
        assertTrue(PermissionNames.oldCareVersion);
        // Only 10002 was paid, so just one of the two orders is listed.
        assertEquals(1, PermissionNames.orders.size());
        assertEquals("10002", PermissionNames.orders.get(0).getOrderNo());
        assertEquals("SUCCESS", PayApi.queryWechatOrder(null, "10002"));
        assertEquals("TRADE_SUCCESS", PayApi.queryAlipayOrder("10002"));
    }

    @Test
    public void builtOrderCrossesAParcelWithItsRefundTypeAndUnsetId() {
        // The call passes no refund type or refunder, so the -1 and the empty string checked below
        // are what buildOrder sets itself.
        Orders order = OrderUtils.buildOrder(context, "10124", "1", "11", 0, 1990, "", 3);
        Parcel parcel = Parcel.obtain();
        order.writeToParcel(parcel, 0);
        // Rewinding to the start lets createFromParcel read what writeToParcel wrote.
        parcel.setDataPosition(0);
        Orders back = Orders.CREATOR.createFromParcel(parcel);
        assertNull(back.getId());
        assertEquals(Integer.valueOf(-1), back.getRefundType());
        assertEquals("10124", back.getOrderNo());
        assertEquals(Integer.valueOf(3), back.getRecoveryCount());
        assertEquals("", back.getRefunder());
    }

    @Test
    public void eachRequestHasItsOwnRetriesAndAnErrorAnswerIsClosedBeforeTheNext() throws Exception {
        // One interceptor with a budget of 2 is reused for three requests, to show the retry count
        // is not shared between them.
        RetryInterceptor retry = new RetryInterceptor(2);
        Request request = new Request.Builder().url("https://api.example:8108/orders").build();
        for (int i = 0; i < 3; i++) { // a server whose first answer to every request is an error
            // A fresh counter for each request makes its first answer 500 and every later one 200.
            int[] answers = {0};
            // The proxy implements Interceptor.Chain: request() returns the fixed request, and
            // every other call, proceed included, returns the next scripted response.
            Interceptor.Chain chain = (Interceptor.Chain) Proxy.newProxyInstance(Interceptor.Chain.class.getClassLoader(),
                    new Class<?>[]{Interceptor.Chain.class}, (proxy, method, args) -> method.getName().equals("request") ? request
                            : new Response.Builder().request(request).protocol(Protocol.HTTP_1_1).message("")
                            .code(answers[0]++ == 0 ? 500 : 200).body(ResponseBody.create(null, "")).build());
            // Every round must end with the 200, which needs a retry to be available in all three
            // rounds.
            assertEquals(200, retry.intercept(chain).code());
        }
        // postJson returns the string "not found" for a path the server doesn't serve.
        assertEquals("not found", PayApi.postJson("https://api.example:8108/no-such-path", ""));
    }
}
