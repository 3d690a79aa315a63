// Stand-in for the ad SDK's AdListener, which is not served: no ad is shown to report on.
package com.google.android.gms.ads;

/**
 * Told when an ad is closed; InterstitialAd's stand-in reports that at once on show.
 */
public abstract class AdListener {

    public void onAdClosed() {
    }
}
