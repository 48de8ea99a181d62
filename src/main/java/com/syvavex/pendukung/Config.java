/*
 * Holds global settings as mutable statics. The server base comes from the urlserver system
 * property, with a fallback when it is unset. Each endpoint URL appends its own fl selector to the
 * same service.php path on that base.
 */
package com.syvavex.pendukung;

public class Config {
    public static boolean DEBUGMODE = false;
    public static String TOKENCLIENT = "";

    public static String CEKSERVER = "server.example";

    public static String urlserver = System.getProperty("urlserver", "https://server.example/");
    /**
     * Built from urlserver once, at class load, so reassigning urlserver afterwards does not
     * change any endpoint.
     */
    public static String urlreqserver = urlserver + "service.php?pos=api&mode=mod&fl=reqserver";
    public static String urlreqtoken = urlserver + "service.php?pos=api&mode=mod&fl=reqtoken";
    public static String urlpasstoken = urlserver + "service.php?pos=api&mode=mod&fl=reqpasstoken";
    public static String urlauth = urlserver + "service.php?pos=api&mode=mod&fl=reqauth";
    public static String urlreqsimpanpeta = urlserver + "service.php?pos=api&mode=mod&fl=reqsimpanpeta";
    public static String urlreqdatapeta = urlserver + "service.php?pos=api&mode=mod&fl=reqdatalokasi";
    public static String urlreqhapuspeta = urlserver + "service.php?pos=api&mode=mod&fl=reqhapuspeta";
    public static String urlreqbukapeta = urlserver + "service.php?pos=api&mode=mod&fl=reqbukapeta";
    public static String urlreqbantuan = urlserver + "service.php?pos=api&mode=mod&fl=reqbantuan";
    public static String urlrequpdatepeta = urlserver + "service.php?pos=api&mode=mod&fl=requpdatepeta";
}
