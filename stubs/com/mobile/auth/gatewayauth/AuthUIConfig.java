/* Stand-in for the Aliyun phone-number auth SDK's AuthUIConfig: the auth page's orientation. */
package com.mobile.auth.gatewayauth;

public class AuthUIConfig {
    private final int screenOrientation;

    private AuthUIConfig(int screenOrientation) {
        this.screenOrientation = screenOrientation;
    }

    public int getScreenOrientation() {
        return screenOrientation;
    }

    /**
     * This builder keeps only the screen orientation, while the SDK's AuthUIConfig.Builder offers
     * many more page settings.
     */
    public static class Builder {
        private int screenOrientation;

        public Builder setScreenOrientation(int orientation) {
            screenOrientation = orientation;
            return this;
        }

        public AuthUIConfig create() {
            return new AuthUIConfig(screenOrientation);
        }
    }
}
