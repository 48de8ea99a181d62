/*
 * Checks the settings table of the shared DatabaseHelper and the ad kept by the shared AdManager,
 * through the calls other code makes on them. Both run on the application that Robolectric
 * provides.
 */
package com.syvavex.syvavex;

import com.google.android.gms.ads.InterstitialAd;
import com.syvavex.etc.AdManager;
import com.syvavex.pendukung.DatabaseHelper;

import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** The parts other code calls. */
public class BagianTest extends Uji {

    @Test
    public void settingsKeepOneRowPerKode() {
        DatabaseHelper dbh = DatabaseHelper.getInstance(RuntimeEnvironment.getApplication());
        // A kode that has no row reads back as "NONE", not as null.
        assertEquals("NONE", dbh.getsetting("modemap"));
        dbh.ubahSetting("modemap", "0");
        // Writing the same kode a second time replaces its value instead of adding a row. So the
        // LIKE query below finds exactly two rows: modemap with "1", then modetitik with "2", in
        // kode order.
        dbh.ubahSetting("modemap", "1");
        dbh.ubahSetting("modetitik", "2");
        assertEquals("1", dbh.getsetting("modemap"));
        List<HashMap<String, String>> baris = dbh.getdata("SELECT kode, setting FROM tb_setting WHERE kode LIKE ? ORDER BY kode", new String[]{"mode%"});
        assertEquals(2, baris.size());
        assertEquals("modemap", baris.get(0).get("kode"));
        assertEquals("2", baris.get(1).get("setting"));
        dbh.hapusSetting("modemap");
        assertEquals("NONE", dbh.getsetting("modemap"));
        // After hapusSetting, loadAssoc and getdata both come back empty for the removed kode.
        assertTrue(dbh.loadAssoc("SELECT setting FROM tb_setting WHERE kode=?", new String[]{"modemap"}).isEmpty());
        assertTrue(dbh.getdata("SELECT setting FROM tb_setting WHERE kode=?", new String[]{"modemap"}).isEmpty());
    }

    @Test
    public void createAdMakesTheAdThatGetAdReturns() {
        AdManager iklan = AdManager.getInstance();
        iklan.createAd(RuntimeEnvironment.getApplication());
        InterstitialAd ad = iklan.getAd();
        assertNotNull(ad);
        // The ad unit and the request are read from fields of the ad itself, so the test shows
        // that createAd set them up.
        assertEquals("ca-app-pub-0000000000000000/0000000000", get(ad, "adUnitId"));
        assertNotNull(get(ad, "request"));
        // getInstance returns the same AdManager, so the ad that createAd made is the one later
        // callers get.
        assertSame(ad, AdManager.getInstance().getAd());
    }
}
