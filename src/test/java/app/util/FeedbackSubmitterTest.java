/*
 * Checks that FeedbackSubmitter.submitFeedback sends the contact, the content, the type and this
 * device's phone id to LocalServer, where they are read back from the first stored feedback.
 */
package app.util;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.calsatro.pic.entity.Feedback;

import localserver.LocalServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FeedbackSubmitterTest {

    @Test
    public void feedbackIsStored() {
        LocalServer server = LocalServer.start();
        server.reset();
        Context context = RuntimeEnvironment.getApplication();
        // The result is read right after the call returns, so the test relies on submitFeedback
        // completing before it returns.
        FeedbackSubmitter.submitFeedback(context, "13800001111", "the export is slow", 2);
        Feedback stored = server.feedback().get(0);
        assertEquals("13800001111", stored.getContact());
        assertEquals("the export is slow", stored.getContent());
        assertEquals(2, stored.getMtype());
        assertEquals(DeviceUtils.getPhoneId(context), stored.getPhoneId());
    }
}
