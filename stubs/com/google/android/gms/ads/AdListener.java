/*
 * Stand-in for the ads SDK's listener (com.google.android.gms.ads.AdListener). The stand-in serves
 * no ad, so nothing calls it.
 */
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }
}
