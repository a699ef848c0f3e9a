/*
 * Stand-in for the ads SDK's entry point (com.google.android.gms.ads.MobileAds). There is no ad
 * service here: initialising only logs the app id.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class MobileAds {
    static final String TAG = "Ads";

    public static void initialize(Context context, String appId) {
        Log.i(TAG, "initialized for " + appId);
    }
}
