package com.syvavex.etc;

import android.content.Context;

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

    }

    public InterstitialAd getAd(){
        return interstitialAd;
    }


}
