/*
 * Tests the EventBus with a Receiver that has one MAIN and one NEW_THREAD subscriber. The first
 * test checks the thread each delivery runs on, that a coded subscriber gets only RxEvents with a
 * matching code, and that unregistering stops delivery. The second test checks that unregistering
 * one Receiver leaves another instance of the same class subscribed.
 */
package b.c.a.rxbus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.calsatro.pic.rxbus2.ThreadMode;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EventBusTest {

    /**
     * Records what each subscriber received and the thread it ran on. The latch lets the test wait
     * for the NEW_THREAD delivery, which happens off the test thread.
     */
    static class Receiver {
        final List<String> texts = new ArrayList<>();
        final List<Integer> coded = new ArrayList<>();
        Thread mainThread;
        Thread newThread;
        final CountDownLatch other = new CountDownLatch(1);

        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onText(String text) {
            texts.add(text);
            mainThread = Thread.currentThread();
        }

        /**
         * Bound to code 2808, so only an RxEvent with that code and an Integer object reaches it.
         */
        @Subscribe(threadMode = ThreadMode.NEW_THREAD, code = 2808)
        public void onCoded(Integer value) {
            coded.add(value);
            newThread = Thread.currentThread();
            other.countDown();
        }
    }

    @Test
    public void deliversOnTheThreadOfItsModeUntilUnregistered() throws Exception {
        EventBus bus = new EventBus();
        Receiver receiver = new Receiver();
        bus.register(receiver);
        assertTrue(bus.isRegistered(receiver));

        bus.post("hello");
        // A MAIN delivery is queued on the main looper, so nothing arrives until the looper is
        // idled.
        assertTrue(receiver.texts.isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("hello"), receiver.texts);
        assertSame(Looper.getMainLooper().getThread(), receiver.mainThread);

        EventBus.RxEvent event = bus.new RxEvent();
        event.code = 2808;
        event.object = 7;
        bus.post(event);
        // Code 2809 matches no subscriber, so coded must end up holding only 7.
        EventBus.RxEvent otherCode = bus.new RxEvent();
        otherCode.code = 2809;
        otherCode.object = 8;
        bus.post(otherCode);
        assertTrue(receiver.other.await(5, TimeUnit.SECONDS));
        assertEquals(List.of(7), receiver.coded);
        assertNotSame(Thread.currentThread(), receiver.newThread);

        bus.unregister(receiver);
        assertFalse(bus.isRegistered(receiver));
        // Posted after unregister, with the looper idled, so a leftover subscription would show up
        // as a second text.
        bus.post("after");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("hello"), receiver.texts);
    }

    @Test
    public void unregisteringOneInstanceKeepsAnotherOfTheSameClass() {
        EventBus bus = new EventBus();
        Receiver old = new Receiver();
        Receiver current = new Receiver();
        bus.register(old);
        bus.register(current);
        bus.unregister(old);

        bus.post("still here");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(old.texts.isEmpty());
        assertEquals(List.of("still here"), current.texts);
    }
}
