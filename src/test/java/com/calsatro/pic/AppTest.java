/*
 * Tests App startup under Robolectric. The running Application must be the App singleton. The
 * payment context, the RxJava error handler and UMConfigure must be set up only once
 * "phone_init_finish10" is stored as "finish". AppInfoUtils.getChannel must give "official"
 * whether or not manifest meta-data is present.
 */
package com.calsatro.pic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.robolectric.RuntimeEnvironment;

import app.util.AppInfoUtils;
import app.util.KvStoreFacade;
import app.util.PayApi;

import com.umeng.commonsdk.UMConfigure;

import io.reactivex.plugins.RxJavaPlugins;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

    /**
     * Clears state that an earlier onCreate may have set, so the null checks before the agreement
     * start from scratch.
     */
    @Before
    public void reset() {
        RxJavaPlugins.reset();
        PayApi.context = null;
    }

    /**
     * Removes the agreement flag so later tests start without it.
     */
    @After
    public void forgetAgreement() {
        KvStoreFacade.remove("phone_init_finish10");
    }

    @Test
    public void theRunningApplicationIsTheInstance() {
        App app = (App) RuntimeEnvironment.getApplication();
        assertSame(app, App.getInstance());
        assertNotNull(app.activities);
    }

    @Test
    public void setsUpPaymentsAndRxOnlyAfterTheAgreement() {
        App app = (App) RuntimeEnvironment.getApplication();
        // This first onCreate runs without the flag, so none of the three setups may have happened
        // yet.
        app.onCreate();
        assertNull(PayApi.getContext());
        assertNull(RxJavaPlugins.getErrorHandler());
        assertFalse(UMConfigure.getInitStatus());

        KvStoreFacade.putString("phone_init_finish10", "finish");
        app.onCreate();
        assertSame(app, PayApi.getContext());
        assertNotNull(RxJavaPlugins.getErrorHandler());
        assertTrue(UMConfigure.getInitStatus());
    }

    @Test
    public void theChannelComesFromTheManifestOrElseFromTheAsset() {
        App app = (App) RuntimeEnvironment.getApplication();
        assertEquals("official", AppInfoUtils.getChannel(app));
        // Drops the manifest meta-data so the second lookup has to use its other source.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = null;
        assertEquals("official", AppInfoUtils.getChannel(app));
    }
}
