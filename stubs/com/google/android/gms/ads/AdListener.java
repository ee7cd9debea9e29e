// Stand-in for Google Mobile Ads' AdListener (the ad service is not rebuilt here): the callbacks the
// app overrides, which the ad stand-in never calls since it never has an ad.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdOpened() {
    }

    public void onAdClosed() {
    }
}
