/*
 * Keeps one shared interstitial ad. getInstance lazily creates the singleton. createAd replaces
 * the static ad with a new one for the given context, sets its unit id and starts loading it.
 * getAd returns the latest ad, or null before the first createAd.
 */
package com.syvavex.etc;

import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class AdManager {

    static AdManager sInstance;
    static InterstitialAd interstitialAd;

    public static AdManager getInstance(){
        if (sInstance == null){
            sInstance = new AdManager();
        }
        return sInstance;
    }
    private AdManager(){

    }

    public void createAd(Context context){
        interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        interstitialAd.loadAd(new AdRequest.Builder().build());
    }

    public InterstitialAd getAd(){
        return interstitialAd;
    }


}
