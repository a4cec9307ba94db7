/*
 * Stand-in for AdMob's interstitial ad: loadAd makes it loaded at once; show() stands for the ad's
 * screen, which the player closes at once, so the ad is used up and the listener hears onAdClosed.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
    private AdListener listener;
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
        listener = adListener;
    }

    public void loadAd(AdRequest request) {
        loaded = true;
    }

    public boolean isLoaded() {
        return loaded;
    }

    /**
     * onAdClosed fires at once, not when the player closes.
     */
    public void show() {
        loaded = false;
        listener.onAdClosed();
    }
}
