/*
 * Drives the payment screens under Robolectric against a LocalServer, checking prices, QR payment
 * flows, order polling, export of the selected image, and the pages reached after success or
 * failure. Each test opens a screen with business type and mime type extras through pay, taps
 * options and the pay button, then uses waitFor to sleep and drain the main looper in turns while
 * background work talks to the server. The server's order list and markPaid decide when an order
 * counts as paid, and the exported file shows whether export ran. ClickGuard.lastClickTime is
 * reset before each further tap so an earlier tap's time does not carry over.
 */
package com.calsatro.pic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.config.PriceConfig;
import app.util.ClickGuard;
import app.util.FileUtils;
import app.util.OrderUtils;
import app.util.PayApi;
import app.util.PermissionNames;

import com.calsatro.pic.entity.LocalMedia;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.renbetia.pic.ImageOrderActivity;
import com.renbetia.pic.ImagePaymentActivity;
import com.tencent.mm.opensdk.modelpay.PayResp;

import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;
import java.util.function.IntSupplier;
import java.util.function.Supplier;

import localserver.LocalServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PaymentActivitiesTest {
    private LocalServer server;
    /**
     * The place the selected image is expected to appear once an order is paid: the Images
     * external directory, under the source file's name.
     */
    private File exported;

    @Before
    public void setUp() throws Exception {
        // Reset clears orders from earlier tests, so each test's first order is at index 0 of
        // server.orders().
        server = LocalServer.start();
        server.reset();
        ClickGuard.lastClickTime = 0;
        // Gives the app an external storage directory and the all-files permission before the
        // Images directory is created below.
        ShadowEnvironment.addExternalDir("sdcard");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.MANAGE_EXTERNAL_STORAGE);
        // A one-byte temporary JPEG serves as the only selected media item.
        File source = File.createTempFile("pay", ".jpg");
        Files.write(source.toPath(), new byte[]{7});
        // selectedMedia is static, so it is cleared before adding this test's file.
        PriceConfig.selectedMedia.clear();
        PriceConfig.selectedMedia.add(new LocalMedia(source.getPath(), 0, 0, "", 0, 0, 1, source.getName()));
        exported = new File(FileUtils.getOrCreateExternalDirectory("Images"), source.getName());
    }

    private static <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup() takes the activity through creation to the resumed, visible state before
        // returning it.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static <T extends Activity> T pay(Class<T> type, String businessType, String mimeType) {
        return start(type, new Intent(RuntimeEnvironment.getApplication(), type)
                .putExtra("businessType", businessType).putExtra("businessMimeType", mimeType));
    }

    /**
     * Checks the condition before each sleep, so a condition that is already true returns at once.
     * Up to 150 rounds of 100 ms, about 15 s, each followed by draining main-looper callbacks.
     * Returns false on timeout, which the callers turn into a failure through assertTrue.
     */
    private static boolean waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 150; i++) {
            if (done.getAsBoolean()) {
                return true;
            }
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return false;
    }

    private static String startedBy(Activity activity) throws InterruptedException {
        // A one-element array lets the lambda store the intent it read, since a lambda cannot
        // assign a local variable.
        Intent[] next = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so one started page can be read
        // only once.
        waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        // If nothing starts within waitFor's limit, next[0] stays null and this line throws,
        // failing the test.
        return next[0].getComponent().getClassName();
    }

    private static String qrText(Bitmap b) throws Exception {
        // Pixels are copied row by row with the bitmap width as stride, the layout
        // RGBLuminanceSource expects.
        int[] px = new int[b.getWidth() * b.getHeight()];
        b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        // Throws if no QR code is found, so a blank or unreadable image fails the test.
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(b.getWidth(), b.getHeight(), px)))).getText();
    }

    @Test
    public void exportPackageQrPayExportsOnlyAfterTheServerHasTheOrderPaid() throws Exception {
        RepairPaymentActivity a = pay(RepairPaymentActivity.class, "1", "11");
        // With option 1 chosen, the total label is the formatted string with amount "18".
        a.option1Layout.performClick();
        assertEquals(a.getString(R.string.str_repair_remove_watermark_totalamount_item, "18"), a.totalPriceText.getText().toString());
        a.payTypeLayout3.performClick();
        a.payButton.performClick();
        // The QR dialog appears only after the order round trip, so this waits instead of checking
        // at once.
        assertTrue(waitFor(() -> a.qrCodeDialog != null && a.qrCodeDialog.isShowing()));
        assertTrue(qrText(((BitmapDrawable) a.qrCodeImage.getDrawable()).getBitmap()).startsWith("https://qr.alipay.com/"));
        // The trade number the screen holds matches the first order the server received.
        assertEquals(a.outTradeNo, server.orders().get(0).getOrderNo());

        // One second with the order still unpaid: polls must have happened, yet no page may start
        // and nothing may be exported.
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(a.pollCount > 0);
        assertNull(shadowOf(a).getNextStartedActivity());
        assertFalse(exported.exists());

        // Once the server reports the order paid, the next poll leads to the success page and the
        // file is exported.
        server.markPaid(a.outTradeNo);
        assertEquals(RepairPaymentSuccessActivity.class.getName(), startedBy(a));
        assertTrue(waitFor(exported::exists));
    }

    /**
     * Cancels the shown QR dialog, then waits 500 ms for any poll already under way to finish. The
     * poll count must then stay the same for a further second.
     */
    private static void closingTheQrStopsPolling(Supplier<Dialog> qr, IntSupplier polls) throws InterruptedException {
        assertTrue(waitFor(() -> qr.get() != null && qr.get().isShowing()));
        qr.get().cancel();
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(500);
        int before = polls.getAsInt();
        Thread.sleep(1000);
        assertEquals(before, polls.getAsInt());
    }

    @Test
    public void closingTheQrStopsPollingAndTheNextPaidQrOpensOneSuccessPage() throws Exception {
        RepairPaymentActivity a = pay(RepairPaymentActivity.class, "1", "11");
        a.payTypeLayout3.performClick();
        a.payButton.performClick();
        closingTheQrStopsPolling(() -> a.qrCodeDialog, () -> a.pollCount);

        // Second pay tap: the server must now hold two orders, and the dialog shows the new trade
        // number.
        ClickGuard.lastClickTime = 0;
        a.payButton.performClick();
        assertTrue(waitFor(() -> a.qrCodeDialog.isShowing() && server.orders().size() == 2));
        server.markPaid(a.outTradeNo);
        assertEquals(RepairPaymentSuccessActivity.class.getName(), startedBy(a));
        // A further second with nothing started shows the paid order opened exactly one success
        // page.
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    private static void assertListed(RecyclerView list, String type, String member) throws InterruptedException {
        // Rows arrive asynchronously, so this waits for an adapter with exactly one item.
        assertTrue(waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1));
        // Forces a measure and layout at 1080 px wide and up to 2000 px high so the adapter's row
        // is bound into child 0 before its views are read.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        TextView typeText = list.getChildAt(0).findViewById(R.id.tv_order_title);
        assertTrue(typeText.isShown());
        assertEquals(type, typeText.getText().toString());
        assertEquals(member, ((TextView) list.getChildAt(0).findViewById(R.id.tv_se_status)).getText().toString());
    }

    @Test
    public void videoCheckoutShowsOnlyVideoRowsAndAPaidDefaultComboIsListedAsComboWithItsMemberLabel() throws Exception {
        // With mime type "20", every row of groups 11, 12, 50 and 30 is hidden and only the two
        // group 20 rows show.
        ImagePaymentActivity video = pay(ImagePaymentActivity.class, "2", "20");
        for (View row : new View[]{video.group11Option1, video.group11Option2, video.group12Option1, video.group12Option2,
                video.group50Option1, video.group50Option2, video.group30Option1, video.group30Option2}) {
            assertEquals(View.GONE, row.getVisibility());
        }
        assertEquals(View.VISIBLE, video.group20Option1.getVisibility());
        assertEquals(View.VISIBLE, video.group20Option2.getVisibility());

        // Business type "0" with mime type "121", paid through the Alipay scan option.
        ImagePaymentActivity a = pay(ImagePaymentActivity.class, "0", "121");
        a.alipayScanOption.performClick();
        a.payButton.performClick();
        assertTrue(waitFor(() -> a.qrDialog != null && a.qrDialog.isShowing() && server.orders().size() == 1));
        server.markPaid(a.orderNo);
        assertEquals(RepairPaymentSuccessActivity.class.getName(), startedBy(a));

        // The expected title is built from the same resource and OrderUtils type name for "90"
        // that the list is checked against.
        String type = a.getString(2131820705, OrderUtils.getOrderTypeName("90"));
        String member = a.getString(2131820893);
        // tab_id 1 opens the main screen on its orders tab.
        Intent ordersTab = new Intent(a, PictureMainActivity.class).putExtra("tab_id", 1);
        // The same single paid order must appear both in the main screen's orders list and in
        // ImageOrderActivity's list.
        assertListed(start(PictureMainActivity.class, ordersTab).findViewById(R.id.orders_list), type, member);
        assertListed(start(ImageOrderActivity.class, new Intent()).orderList, type, member);
    }

    @Test
    public void cleaningOptionsSetThePriceAndAnUnpaidAlipayOrderFails() throws Exception {
        RepairPaymentClearActivity a = pay(RepairPaymentClearActivity.class, "6", "65");
        // Option 65 sets the price label to "38", and that amount is sent to the server.
        a.option65Layout.performClick();
        assertEquals(a.getString(R.string.repair_price, "38"), a.priceText.getText().toString());
        // No QR is shown on this path; the order is left unpaid and the failure page opens.
        a.payButton.performClick();
        assertEquals(RepairPaymentFailureActivity.class.getName(), startedBy(a));
        assertEquals(38f, server.orders().get(0).getMoney(), 0);
    }

    @Test
    public void cleaningPaysTheCheckedPlanWhenNoneIsTappedAndClosingItsQrStopsPolling() throws Exception {
        // Opened with mime type "61" and paid without tapping a plan. The server still receives
        // mime type "65" and amount 68, the plan already checked on the screen.
        RepairPaymentClearActivity a = pay(RepairPaymentClearActivity.class, "6", "61");
        a.payButton.performClick();
        assertEquals(RepairPaymentFailureActivity.class.getName(), startedBy(a));
        assertEquals("65", server.orders().get(0).getMimeType());
        assertEquals(68f, server.orders().get(0).getMoney(), 0);

        ClickGuard.lastClickTime = 0;
        // Paying through the balance option shows a QR dialog whose polling must end when it is
        // cancelled.
        a.balanceLayout.performClick();
        a.payButton.performClick();
        closingTheQrStopsPolling(() -> a.qrCodeDialog, () -> a.pollCount);
    }

    /**
     * Builds a PayResp with the given code and extra data and hands it to onResp directly. The
     * intent names the wxapi entry class while the controller builds WXPaySuperEntryActivity.
     */
    private static WXPaySuperEntryActivity wechatDelivers(int errCode, String extData) {
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        resp.extData = extData;
        Intent intent = new Intent().setClassName(RuntimeEnvironment.getApplication(), "com.calsatro.pic.wxapi.WXPayEntryActivity");
        WXPaySuperEntryActivity activity = start(WXPaySuperEntryActivity.class, intent);
        activity.onResp(resp);
        return activity;
    }

    @Test
    public void wechatPayResponseFailsOnCancelAndOtherwiseAsksTheServer() throws Exception {
        // Code -2: one looper drain is enough to show the failure layout and finish the activity.
        WXPaySuperEntryActivity cancelled = wechatDelivers(-2, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, cancelled.layoutFailure.getVisibility());
        assertTrue(cancelled.isFinishing());

        // Records order "10777" locally and builds extData from the same arguments, so the
        // response carries that order.
        OrderUtils.submitOrder(RuntimeEnvironment.getApplication(), "10777", "1", "11", 0, 6800, "", 1);
        PermissionNames.setCachedId("11");
        String extData = PayApi.buildPayJson("10777", "1", "11", 0, 6800, "", 1);
        // Code 0 with the order still unpaid on the server: the failure layout shows and nothing
        // is exported.
        WXPaySuperEntryActivity unpaid = wechatDelivers(0, extData);
        assertTrue(waitFor(unpaid::isFinishing));
        assertEquals(View.VISIBLE, unpaid.layoutFailure.getVisibility());
        assertFalse(exported.exists());

        // After markPaid, the same response shows the success layout and the image is exported.
        server.markPaid("10777");
        WXPaySuperEntryActivity paid = wechatDelivers(0, extData);
        assertTrue(waitFor(() -> paid.layoutSuccess.getVisibility() == View.VISIBLE));
        assertTrue(waitFor(exported::exists));
    }

    @Test
    public void resultPagesLeadToTheOrdersTabTheOrdersScreenOrBackToPay() throws Exception {
        RepairPaymentSuccessActivity success = start(RepairPaymentSuccessActivity.class, new Intent());
        // The VIP button opens the main screen on tab 1 and finishes the success page.
        success.checkVipButton.performClick();
        Intent main = shadowOf(success).getNextStartedActivity();
        assertEquals(PictureMainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(1, main.getIntExtra("tab_id", -1));
        assertTrue(success.isFinishing());

        ClickGuard.lastClickTime = 0;
        RepairPaymentSuccessActivity success2 = start(RepairPaymentSuccessActivity.class, new Intent());
        // The checkout button on a fresh success page opens ImageOrderActivity.
        success2.checkOutButton.performClick();
        assertEquals(ImageOrderActivity.class.getName(), startedBy(success2));

        ClickGuard.lastClickTime = 0;
        RepairPaymentFailureActivity failure = start(RepairPaymentFailureActivity.class, new Intent());
        // The failure page's button only finishes the page; no other activity is started.
        failure.createButton.performClick();
        assertTrue(failure.isFinishing());
        assertNull(shadowOf(failure).getNextStartedActivity());
    }
}
