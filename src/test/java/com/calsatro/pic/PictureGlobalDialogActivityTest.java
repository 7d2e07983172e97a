package com.calsatro.pic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import app.util.AppInfoUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PictureGlobalDialogActivityTest {

    /** Starts the screen with the type, checks the dialog's text and that its button closes the screen. */
    private void check(int type, int textId, String text, int buttonId) {
        PictureGlobalDialogActivity a = Robolectric.buildActivity(PictureGlobalDialogActivity.class,
                new Intent().putExtra("GLOBAL_DIALOGA_TYPE", type)).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(text, ((TextView) dialog.findViewById(textId)).getText().toString());
        dialog.findViewById(buttonId).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void eachTypeShowsItsTextAndItsButtonClosesTheScreen() {
        android.content.Context c = org.robolectric.RuntimeEnvironment.getApplication();
        String label = AppInfoUtils.getAppLabel(c);
        check(0, R.id.textView, c.getString(2131821084), R.id.btn_got_it_new);
        check(1, R.id.textView, c.getString(2131820839, label), 2131296500);
        check(2, 2131296981, c.getString(2131821281, label), 2131296500);
    }
}
