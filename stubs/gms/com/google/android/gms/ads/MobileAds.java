/* Stand-in for Google Play services (README, "Stand-ins"): only what this app calls. */
package com.google.android.gms.ads;

import android.content.Context;

/** Ads are not served here: initializing does nothing. */
public class MobileAds {
    public static void initialize(Context context, String appId) {
    }
}
