/* Stand-in for Google Play services (README, "Stand-ins"): only what this app calls. */
package com.google.android.gms.ads;

import android.content.Context;

/** Keeps its unit id and request; no ad network is contacted, so nothing is ever shown. */
public class InterstitialAd {
    private String adUnitId;
    private AdRequest request;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void loadAd(AdRequest request) {
        this.request = request;
    }
}
