/*
 * Registers the running application in a static field, enables multidex when the base context is
 * attached, and in onCreate initializes analytics, the payment helper and a global RxJava error
 * handler only when a stored flag equals finish. Activities held in the activities list can be
 * closed together through finishAllActivities.
 */
package com.calsatro.pic;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.util.Log;

import app.util.AppInfoUtils;
import app.util.PayApi;
import app.util.KvStoreFacade;

import androidx.multidex.MultiDex;

import io.reactivex.functions.Consumer;
import io.reactivex.plugins.RxJavaPlugins;

import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import java.util.ArrayList;
import java.util.Iterator;

public class App extends Application {
    /**
     * Assigned in onCreate before super.onCreate runs, so it stays null until the application has
     * been created.
     */
    public static App instance;
    public ArrayList<Activity> activities;

    /** The running application, set in onCreate. */
    public static App getInstance() {
        return instance;
    }

    /**
     * Calls finish on each listed activity in order; an exception from iteration or from finish is
     * printed and ends the loop, so later activities stay open.
     */
    public void finishAllActivities() {
        try {
            Iterator<Activity> it = this.activities.iterator();
            while (it.hasNext()) {
                it.next().finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

    public final void setupRxErrorHandler() {
        // Replaces any global handler set earlier; errors RxJava cannot deliver are only logged,
        // and String.valueOf keeps a null message from throwing.
        RxJavaPlugins.setErrorHandler(new Consumer<Throwable>() {
            @Override
            public void accept(Throwable th) throws Exception {
                Log.e("RxJava Exception", String.valueOf(th.getMessage()));
            }
        });
    }

    @Override
    public void onCreate() {
        this.activities = new ArrayList<>();
        instance = this;
        super.onCreate();
        try {
            // The stored value must equal exactly finish; otherwise analytics, PayApi and the Rx
            // handler stay uninitialized for this process, and any exception here is printed
            // without stopping startup.
            if (("" + KvStoreFacade.getStringOrEmpty("phone_init_finish10")).equals("finish")) {
                // preInit runs before init with the same key and channel.
                UMConfigure.preInit(this, "YOUR_UMENG_APPKEY", AppInfoUtils.getChannel(this));
                UMConfigure.setLogEnabled(false);
                UMConfigure.init(this, "YOUR_UMENG_APPKEY", AppInfoUtils.getChannel(this), 1, null);
                MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO);
                PayApi.setContext(getApplicationContext());
                setupRxErrorHandler();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
