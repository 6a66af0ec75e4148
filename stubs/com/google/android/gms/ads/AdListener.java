package com.google.android.gms.ads;

/**
 * Stand-in for the Google Mobile Ads listener (com.google.android.gms.ads.AdListener): every
 * callback is empty, subclasses override the ones they need.
 */
public abstract class AdListener {

    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdOpened() {
    }

    public void onAdLoaded() {
    }
}
