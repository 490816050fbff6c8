package com.google.android.gms.ads;

/*
 * Stand-in for Google Mobile Ads' AdListener (play-services-ads), which is not served here. The
 * callbacks do nothing unless overridden; the stand-in AdView only ever calls onAdFailedToLoad.
 */
public abstract class AdListener {

    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLeftApplication() {
    }

    public void onAdOpened() {
    }

    public void onAdLoaded() {
    }
}
