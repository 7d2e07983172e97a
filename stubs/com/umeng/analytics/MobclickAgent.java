/*
 * Stand-in for the Umeng analytics SDK's MobclickAgent (com.umeng.umsdk:common), which fails the JVM's
 * bytecode verifier under Robolectric: page collection is a setting and nothing more here.
 */
package com.umeng.analytics;

public class MobclickAgent {
    public enum PageMode { AUTO, MANUAL, LEGACY_AUTO, LEGACY_MANUAL }

    public static void setPageCollectionMode(PageMode mode) {
    }
}
