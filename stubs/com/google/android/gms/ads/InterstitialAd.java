// Stand-in for the ad SDK's InterstitialAd, which is not served: it shows no ad.
package com.google.android.gms.ads;

import android.content.Context;

/**
 * Counts as loaded after loadAd; show() shows nothing and reports the ad closed to the listener
 * at once.
 */
public class InterstitialAd {

    private AdListener adListener;
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest adRequest) {
        loaded = true;
    }

    public boolean isLoaded() {
        return loaded;
    }

    /**
     * The shown ad is used up, so isLoaded is false until the next loadAd.
     */
    public void show() {
        loaded = false;
        if (adListener != null) {
            adListener.onAdClosed();
        }
    }
}
