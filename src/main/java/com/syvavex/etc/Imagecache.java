package com.syvavex.etc;

import android.content.Context;

/**
 * One shared instance, built on the application context like AdManager and DatabaseHelper.
 */
public class Imagecache {

    static Imagecache sInstance;
    Context context;

    public static Imagecache getInstance(Context context){
        if (sInstance == null){
            sInstance = new Imagecache(context.getApplicationContext());
        }
        return sInstance;
    }
    private Imagecache(Context ct){
        context = ct;
    }
}
