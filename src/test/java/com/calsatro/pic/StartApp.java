package com.calsatro.pic;

import static org.junit.Assert.assertNotNull;

import localserver.LocalServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Starts the app under Robolectric: {@code mvn -q test -Dtest=StartApp}. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() {
        LocalServer.start();
        assertNotNull(App.getInstance());
        System.out.println("App started: " + App.getInstance().getPackageName());
    }
}
