/*
 * Drives MainActivity under Robolectric through the member menu's save flow and checks each
 * outcome against the server's own list of saved maps. Each test either registers a member or
 * stays without one, places markers as typed coordinates through Uji's helpers, fills the name
 * dialog with simpan, and waits for the result toast, since the save finishes off the main thread.
 * daftarPeta asks the server directly through a new Webkonek, whose cookie store is static, so the
 * request carries the session the app itself holds.
 */
package com.syvavex.syvavex;

import android.app.Dialog;
import android.net.Uri;
import android.view.View;

import com.google.android.gms.maps.model.LatLng;
import com.syvavex.pendukung.Config;
import com.syvavex.pendukung.Webkonek;

import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Saving a map on the server and opening it again. */
public class PetaTest extends Uji {

    /** The member's saved maps, as the server lists them. */
    static JSONArray daftarPeta() throws Exception {
        // An empty search term, page 0 and up to six rows; every test registers a fresh member who
        // ends with one saved map, so row 0 is the map under test.
        Uri.Builder b = new Uri.Builder().appendQueryParameter("cari", "").appendQueryParameter("halaman", "0")
                .appendQueryParameter("jumlah", "6");
        return new JSONObject(new Webkonek().konek(new URL(Config.urlreqdatapeta), b)).getJSONArray("data");
    }

    static View namaPeta(MainActivity m) {
        // Read from the activity's private field through Uji.get, then the dialog's root view so
        // its fields can be found by id.
        return ((Dialog) get(m, "dialognamapeta")).getWindow().getDecorView();
    }

    /** Menu, save, then the name dialog's fields and its save button. */
    static void simpan(MainActivity m, String nama, String keterangan) {
        klik(((Dialog) get(m, "dialogmenuanggota")).getWindow().getDecorView(), R.id.btsimpan);
        ketik(namaPeta(m), R.id.tnama, nama);
        ketik(namaPeta(m), R.id.tketerangan, keterangan);
        // btproses submits the dialog; the answer comes back as a toast or as a started activity,
        // never as a return value.
        klik(namaPeta(m), R.id.btproses);
    }

    @Test
    public void saveNeedsNameDescriptionAndMarkersAndRetriesAfterLostSession() throws Exception {
        MainActivity m = bukaMain();
        daftar(m);
        // With an empty name and no markers the toast is nonamapeta, which shows that the name is
        // checked before the markers.
        simpan(m, "", "ket");
        assertEquals(teks(R.string.nonamapeta), ShadowToast.getTextOfLatestToast());
        simpan(m, "Kebun", "ket");
        // The name is given but no marker exists yet, so the marker check answers.
        assertEquals(teks(R.string.nodatapeta), ShadowToast.getTextOfLatestToast());
        tandai(m, -6.8, 110.8);
        tandai(m, -6.801, 110.8);
        // the server forgets the session: ERROR SESSION, login as the member, the same save again
        lupaSesi();
        simpan(m, "Kebun", "ket");
        // tunggu polls for up to 15 s, which covers the failed request, the new login and the
        // repeated save.
        tungguToast(teks(R.string.simpansukses));
        JSONObject peta = daftarPeta().getJSONObject(0);
        assertEquals("Kebun", peta.getString("nama"));
        assertEquals("ket", peta.getString("keterangan"));
    }

    @Test
    public void saveWithoutMemberOpensRegistration() {
        MainActivity m = bukaMain();
        // No daftar call, so there is no member; a marker is placed so that only the missing
        // member can stop the save.
        tandai(m, -6.8, 110.8);
        simpan(m, "Kebun", "ket");
        assertEquals(Daftaruser.class.getName(), dimulai(m));
    }

    @Test
    public void openedMapShowsItsSummaryAndIsSavedUnderItsId() throws Exception {
        MainActivity m = bukaMain();
        daftar(m);
        double[][] titik = {{-6.8, 110.8}, {-6.8, 110.801}, {-6.801, 110.801}};
        for (double[] t : titik) {
            tandai(m, t[0], t[1]);
        }
        simpan(m, "Sawah", "padi");
        tungguToast(teks(R.string.simpansukses));
        // bthapus plus a different marker leaves one point on screen, so a count of 3 below can
        // only come from the stored map.
        klik(m.getWindow().getDecorView(), R.id.bthapus);
        tandai(m, 1, 1);

        String id = daftarPeta().getJSONObject(0).getString("id");
        MainActivity.btlistener.editPeta(id);
        // thasil is filled only once the loaded map has been drawn, so this waits for that.
        tunggu(() -> hasil(m).startsWith("Nama Peta : Sawah"));
        assertEquals(3, tanda(m).size());
        LatLng kamera = peta(m).getCameraPosition().target;
        assertEquals(-6.8, kamera.latitude, 0);
        assertEquals(110.8, kamera.longitude, 0);
        String[] baris = hasil(m).split("\n");
        assertEquals("Keterangan : padi", baris[1]);
        // a right triangle with legs of 110.5 m (east) and 110.6 m (north)
        assertEquals(221.1, angka(baris[2]), 0.5);
        // baris[2] is the two legs, 110.5 + 110.6 = 221.1. This line adds the closing side,
        // sqrt(110.5² + 110.6²) ≈ 156.3, for ≈ 377.4.
        assertEquals(377.5, angka(baris[3]), 0.5);
        assertEquals(6145, angka(baris[4]), 30);
        assertTrue(baris[4].startsWith("Luas : "));

        // saved again, it stays the same map; the first save's toast must not answer for it
        ShadowToast.reset();
        simpan(m, "Sawah baru", "padi");
        tungguToast(teks(R.string.simpansukses));
        JSONArray semua = daftarPeta();
        // One row with the old id and the new name: the second save updated the opened map instead
        // of adding one.
        assertEquals(1, semua.length());
        assertEquals(id, semua.getJSONObject(0).getString("id"));
        assertEquals("Sawah baru", semua.getJSONObject(0).getString("nama"));
    }
}
