/*
 * Stand-in for the ads SDK's full-screen ad (com.google.android.gms.ads.InterstitialAd). It logs each
 * request and serves no ad, so its listener is never told of a loaded one.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class InterstitialAd {
    private String adUnitId;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    // No ad is ever loaded, so the listener is never called
    public void setAdListener(AdListener listener) {
    }

    public void loadAd(AdRequest request) {
        Log.i(MobileAds.TAG, "interstitial requested for " + adUnitId);
    }

    public void show() {
    }
}
