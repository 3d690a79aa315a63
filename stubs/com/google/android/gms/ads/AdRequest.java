// Stand-in for the ad SDK's AdRequest, which is not served: it carries nothing and shows no ad.
package com.google.android.gms.ads;

/**
 * An empty ad request, made through its Builder.
 */
public class AdRequest {

    public static final String DEVICE_ID_EMULATOR = "emulator";

    private AdRequest() {
    }

    public static class Builder {

        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
