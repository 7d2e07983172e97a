package com.calsatro.pic.rxbus2;

/** The thread a {@link b.c.a.rxbus.Subscribe} method runs on. */
public enum ThreadMode {
    /**
     * No behaviour lives here; the bus reads the constant to pick the thread.
     */
    MAIN,
    NEW_THREAD,
    CURRENT_THREAD
}
