/*
 * Tests the payment screen's price text and the path an unpaid order takes. setUp resets the
 * server and clears the static ClickGuard.lastClickTime, so taps from one test don't carry into
 * the next. Expected prices come from PriceConfig, which holds hundredths that are divided down to
 * whole units with integer division.
 */
package com.renbetia.pic;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import app.config.PriceConfig;
import app.util.ClickGuard;

import com.calsatro.pic.RepairPaymentFailureActivity;

import java.time.Duration;

import localserver.LocalServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ImagePaymentActivityTest {
    private LocalServer server;

    @Before
    public void setUp() {
        server = LocalServer.start();
        server.reset();
        ClickGuard.lastClickTime = 0;
    }

    private static ImagePaymentActivity start(String mimeType) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImagePaymentActivity.class)
                .putExtra("businessType", "1").putExtra("businessMimeType", mimeType);
        return Robolectric.buildActivity(ImagePaymentActivity.class, intent).setup().get();
    }

    private static String pay(ImagePaymentActivity a, int yuan) {
        // Builds the expected pay-button text from the same resource id, given a whole-unit
        // amount.
        return a.getString(2131820706, yuan);
    }

    @Test
    public void optionsSetThePriceAndTheCountdownsEndRestoresFullPrices() {
        ImagePaymentActivity a = start("11");
        // The combo starts at 48%: a hypothetical 10000 gives 10000 × 48 / 100 = 4800, then / 100
        // = 48.
        assertEquals(pay(a, PriceConfig.priceTier11 * 48 / 100 / 100), a.payButton.getText().toString());
        a.group11Option1.performClick();
        // Option 1 sets 80% of tier 1, via × 4 / 5.
        assertEquals(pay(a, PriceConfig.priceTier1 * 4 / 5 / 100), a.payButton.getText().toString());
        // Idling 30 minutes of looper time runs the countdown out, which restores full prices on
        // both the button and the tier label.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(30));
        assertEquals(pay(a, PriceConfig.priceTier1 / 100), a.payButton.getText().toString());
        assertEquals(a.tier1OriginalPrice.getText(), a.tier1Price.getText());
        // a kind without its own options pays the combo shown as selected
        assertEquals(pay(a, PriceConfig.priceTier11 * 48 / 100 / 100), start("13").payButton.getText().toString());
    }

    @Test
    public void unpaidAlipayOrderLeadsToTheFailurePage() throws Exception {
        ImagePaymentActivity a = start("20");
        a.payButton.performClick();
        Intent next = null;
        for (int i = 0; i < 100 && next == null; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(a).getNextStartedActivity();
        }
        // After polling up to 10 s, the failure page is started. Exactly one order was created,
        // and its number is the one the screen kept.
        assertEquals(RepairPaymentFailureActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, server.orders().size());
        assertEquals(a.orderNo, server.orders().get(0).getOrderNo());
    }
}
