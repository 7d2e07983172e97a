/*
 * Starts the static info screens (agreement, privacy policy, FAQ and about) through Robolectric,
 * with an optional "useragree" extra. Checks the text, title or loaded page each one shows, and
 * that the back button finishes the screen.
 */
package com.calsatro.pic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import app.util.AppInfoUtils;
import app.util.FileUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InfoScreensTest {

    /**
     * Drives the activity to the resumed state. The extra is added only when non-null, so passing
     * null tests the path without it.
     */
    private static <T extends RepairBaseActivity> T start(Class<T> cls, String useragree) {
        Bundle bundle = new Bundle();
        if (useragree != null) {
            bundle.putString("useragree", useragree);
        }
        return Robolectric.buildActivity(cls, new Intent().putExtras(bundle)).setup().get();
    }

    /**
     * Casts the view to TextView. A wrong id gives a null pointer or cast exception rather than an
     * assertion failure.
     */
    private static String text(RepairBaseActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void agreementShowsTheAssetTextAndBackCloses() throws Exception {
        // With extra "2", the body must equal the privagree.txt asset, read from the same assets
        // the screen uses.
        RepairUserAgreementActivity a = start(RepairUserAgreementActivity.class, "2");
        String privacy = FileUtils.readStreamAsString(a.getAssets().open("privagree.txt"));
        assertTrue(privacy.length() > 0);
        assertEquals(privacy, text(a, R.id.wlcontent));
        assertEquals(a.getString(R.string.repair_text_notice00, a.getString(R.string.txt_private_opt11)), text(a, R.id.l_title));
        a.findViewById(R.id.back_btn).performClick();
        assertTrue(a.isFinishing());

        // Without the extra the page stays empty.
        assertEquals("", text(start(RepairUserAgreementActivity.class, null), R.id.wlcontent));
    }

    @Test
    public void policyLoadsItsPage() {
        // Extra "3" loads the policy page into the WebView; the shadow reports the last URL passed
        // to it.
        RepairUserPrivateActivity a = start(RepairUserPrivateActivity.class, "3");
        assertEquals("https://photo-repair.example/ys/zp_user_info", shadowOf(a.webView).getLastLoadedUrl());
        assertEquals(a.getString(R.string.txt_private_opt12), text(a, R.id.l_title));
    }

    @Test
    public void faqAndAboutShowTheirTextsAndBackCloses() {
        RepairMineQuestionActivity faq = start(RepairMineQuestionActivity.class, null);
        assertEquals(faq.getString(R.string.mine_question_content), text(faq, R.id.question_content));
        faq.findViewById(R.id.back_btn).performClick();
        assertTrue(faq.isFinishing());

        RepairMineAbortUsActivity about = start(RepairMineAbortUsActivity.class, null);
        // The name and version come from AppInfoUtils, so these checks follow the manifest's label
        // and version name.
        assertEquals(AppInfoUtils.getAppLabel(about), text(about, R.id.about_name));
        assertEquals(about.getString(R.string.mine_about_version, AppInfoUtils.getVersionName(about)), text(about, R.id.about_version));
        assertEquals(about.getString(R.string.about_content), text(about, R.id.about_text));
        about.findViewById(R.id.back_btn).performClick();
        assertTrue(about.isFinishing());
    }
}
