/*
 * Runs a LoginRedirector shortened to 2500 ms and checks its ticks, that onFinish runs on the main
 * thread, and that the running flag is cleared afterwards.
 */
package b.c.a.threading;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginRedirectorTest {

    @Test
    public void countsDownEachSecondThenFinishesOnTheMainThread() throws Exception {
        List<Long> ticks = new ArrayList<>();
        List<Thread> finished = new ArrayList<>();
        LoginRedirector redirector = new LoginRedirector("sms");
        redirector.durationMillis = 2500;
        redirector.setListener(new LoginRedirector.Listener() {
            @Override
            public void onTick(long remainingSeconds) {
                ticks.add(remainingSeconds);
            }

            @Override
            public void onFinish() {
                finished.add(Thread.currentThread());
            }
        });
        redirector.start();
        // A second start while the first is running; the single recorded tick shows no second
        // countdown began.
        redirector.start();
        // Polls up to 50 times at 100 ms, idling the main looper so posted ticks and the finish
        // callback run.
        for (int i = 0; i < 50 && finished.isEmpty(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(List.of(1L), ticks);
        assertSame(Looper.getMainLooper().getThread(), finished.get(0));
        assertFalse(redirector.running.get());
        // A fresh instance holds no record before it is started.
        assertNull(new LoginRedirector("sms").record);
    }
}
