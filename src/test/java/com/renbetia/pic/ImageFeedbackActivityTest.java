/*
 * Tests the feedback screen, which refuses empty content with the feedback_empty toast and stays
 * open. Once contact and content are filled, it stores them on the local server, shows the success
 * toast and finishes.
 */
package com.renbetia.pic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import localserver.LocalServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ImageFeedbackActivityTest {

    @Test
    public void feedbackIsStoredAndClosesEmptyContentIsRefused() throws Exception {
        LocalServer.start();
        LocalServer.get().reset();
        ImageFeedbackActivity a = Robolectric.buildActivity(ImageFeedbackActivity.class,
                new Intent().putExtras(new Bundle())).setup().get();

        a.submitButton.performClick();
        assertEquals(a.getString(R.string.feedback_empty), ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());

        a.contactEdit.setText("qq 12345");
        a.contentEdit.setText("export is slow");
        a.submitButton.performClick();
        // Polls for up to 500 × 10 ms, about 5 s, because the submit answers asynchronously.
        for (int i = 0; i < 500 && !a.isFinishing(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(a.isFinishing());
        assertEquals(a.getString(R.string.feedback_success), ShadowToast.getTextOfLatestToast());
        // Exactly one entry must be stored, holding both fields as typed.
        assertEquals(1, LocalServer.get().feedback().size());
        assertEquals("export is slow", LocalServer.get().feedback().get(0).getContent());
        assertEquals("qq 12345", LocalServer.get().feedback().get(0).getContact());
    }
}
