package com.calsatro.pic;

import a.r.a_2;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.util.Log;

import app.util.AppInfoUtils;
import app.util.PayApi;
import app.picture.util.SharedPrefsUtil;

import c.a.n.c_2;

import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import java.util.ArrayList;
import java.util.Iterator;

public class App extends Application {
    public static App instance;
    public ArrayList<Activity> activities;

    /**
     * When no instance has been set, this creates a bare App that has not been attached to a
     * context.
     */
    public static App getInstance() {
        if (instance == null) {
            instance = new App();
        }
        return instance;
    }

    /**
     * Throws and logs if called before onCreate, because the list is only created there.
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
        // a_2.c runs right after the base context is attached, before onCreate.
        a_2.c(this);
    }

    public final void setupRxErrorHandler() {
        c.a.q.a_2.a(new c_2<Throwable>() {
            @Override
            public void accept(Throwable th) throws Exception {
                // String.valueOf turns a null message into the text "null" rather than passing
                // null to Log.e.
                Log.e("RxJava Exception", String.valueOf(th.getMessage()));
            }
        });
    }

    @Override
    public void onCreate() {
        // The list is created before anything else so that finishAllActivities has something to
        // iterate.
        this.activities = new ArrayList<>();
        getInstance();
        super.onCreate();
        try {
            // The "" prefix makes a null preference value compare as a string. Analytics, payment
            // context and the Rx handler are set up only once the flag equals "finish".
            if (("" + SharedPrefsUtil.getStringOrEmpty("phone_init_finish10")).equals("finish")) {
                UMConfigure.preInit(this, "YOUR_UMENG_APPKEY", AppInfoUtils.getChannel(this));
                UMConfigure.setLogEnabled(false);
                UMConfigure.init(this, "YOUR_UMENG_APPKEY", AppInfoUtils.getChannel(this), 1, null);
                MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO);
                PayApi.setContext(getApplicationContext());
                // This runs last, so an exception in an earlier step skips the Rx error handler.
                setupRxErrorHandler();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
