/*
 * Process-wide mutable state: app version, starting map location and mode flags, which Loader
 * fills from stored settings on each launch.
 */
package com.syvavex.pendukung;

import com.google.android.gms.maps.model.LatLng;

public class Dataset {
    public static String VERSIAPP="0";

    public static LatLng LOKASIAWAL = new LatLng(-6.8090734, 110.8451524);
    public static Integer MODEMAP   =0;
    public static Integer MODETITIK =0;
    public static Boolean MODEIKUTI =false;
    public static Integer STATUSHITUNG =0;
    public static Boolean STATUSIKUTI =false;
}
