/*
 * Tests the map screen MainActivity: map type and location permission, the "Lokasi Saya" marker
 * and the camera, point modes, placing markers, the follow mode that drops markers as the fix
 * moves, area, length and perimeter, clearing, moving and deleting a tapped marker, the member
 * menu, and storing the last fix. Shapes are built from LAT and the offsets DLAT and DLNG, each
 * 100 m on the earth's mean sphere, so the expected results are round numbers: a square with 100 m
 * sides has an area of 10000 m² and a perimeter of 400 m. Map state is read from the map's
 * markers, polygons and polylines lists and from static Dataset fields. In these tests, permission
 * answers use code 1000 for the map, 1001 for my location, 1002 for follow and 1003 for the member
 * menu.
 */
package com.syvavex.syvavex;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.location.Location;
import android.location.LocationManager;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.Polyline;
import com.syvavex.pendukung.DatabaseHelper;
import com.syvavex.pendukung.Dataset;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The map screen. */
public class MainActivityTest extends Uji {
    static final String LOKASI = Manifest.permission.ACCESS_FINE_LOCATION;
    // 100 m of latitude, and of longitude at LAT, on the earth's mean sphere
    static final double LAT = -6.8;
    /**
     * One degree of latitude is 6371009 × π / 180 ≈ 111194.93 m, with the same radius as Tools. So
     * DLAT ≈ 0.00089932°.
     */
    static final double DLAT = 100 / 111194.93;
    /**
     * A degree of longitude shrinks by the cosine of the latitude. At -6.8° that is ≈ 0.99297,
     * which gives DLNG ≈ 0.00090569°.
     */
    static final double DLNG = DLAT / Math.cos(Math.toRadians(LAT));

    /**
     * Every marker on the map, including the "Lokasi Saya" one.
     */
    static List<Marker> semuaTanda(MainActivity m) {
        return get(peta(m), "markers");
    }

    static void kamera(MainActivity m, double lat, double lng) {
        LatLng t = peta(m).getCameraPosition().target;
        // A tolerance of 1e-6 degrees, about 0.1 m.
        assertEquals(lat, t.latitude, 1e-6);
        assertEquals(lng, t.longitude, 1e-6);
    }

    static int latar(MainActivity m, int id) {
        // Returns the drawable resource the view's background was made from, which is how the
        // tests check button pictures.
        return shadowOf(m.findViewById(id).getBackground()).getCreatedFromResId();
    }

    /** Markers at three or four corners of a square of 100 m sides. */
    static void persegi(MainActivity m, int sudut) {
        // The corners in order going round the square, so each marker is 100 m from the one
        // before. A sudut above 4 throws.
        double[][] s = {{0, 0}, {0, DLNG}, {DLAT, DLNG}, {DLAT, 0}};
        for (int i = 0; i < sudut; i++) {
            tandai(m, LAT + s[i][0], 110 + s[i][1]);
        }
    }

    @Test
    public void mapIsReadyAtStartLocationAndShowsMyFix() {
        MainActivity m = bukaMain();
        assertEquals(GoogleMap.MAP_TYPE_TERRAIN, peta(m).getMapType());
        kamera(m, Dataset.LOKASIAWAL.latitude, Dataset.LOKASIAWAL.longitude);
        // The first fix adds the "Lokasi Saya" marker and moves the camera to it.
        fix(-6.5, 110.5);
        Marker saya = semuaTanda(m).get(0);
        assertEquals("Lokasi Saya", saya.getTitle());
        kamera(m, -6.5, 110.5);
        fix(-6.6, 110.6);
        // later fixes move the marker, not the camera
        assertEquals(-6.6, saya.getPosition().latitude, 0);
        kamera(m, -6.5, 110.5);
    }

    @Test
    public void hybridFromSettingAndDeniedLocation() {
        // MODEMAP is set before the screen opens, so the map starts as hybrid.
        Dataset.MODEMAP = 1;
        assertEquals(GoogleMap.MAP_TYPE_HYBRID, peta(bukaMain()).getMapType());
        MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A second screen whose location request is denied shows nopermslok and gets no map.
        jawab(m, 1000, false, LOKASI);
        assertEquals(teks(R.string.nopermslok), ShadowToast.getTextOfLatestToast());
        assertNull(peta(m));
        // the request dismissed: no answer at all
        ShadowToast.reset();
        // Empty arrays, as when the request is dismissed, count as a refusal too.
        m.onRequestPermissionsResult(1000, new String[0], new int[0]);
        assertEquals(teks(R.string.nopermslok), ShadowToast.getTextOfLatestToast());
        // a fix before the map is ready waits for the next one
        Location awal = new Location(LocationManager.GPS_PROVIDER);
        awal.setLatitude(-6.5);
        awal.setLongitude(110.5);
        // A fix that comes before the map is ready adds no marker. Once the grant makes the map,
        // the next fix does.
        m.onLocationChanged(awal);
        jawab(m, 1000, true, LOKASI);
        tunggu(() -> peta(m) != null);
        fix(-6.5, 110.5);
        assertEquals("Lokasi Saya", semuaTanda(m).get(0).getTitle());
    }

    @Test
    public void mapTypeButtonTogglesAndStores() {
        MainActivity m = bukaMain();
        DatabaseHelper dbh = DatabaseHelper.getInstance(m);
        // Each tap switches between hybrid, stored as "1" with the bt_satmode picture, and
        // terrain, stored as "0" with bt_landmode.
        klik(m.getWindow().getDecorView(), R.id.btmodepeta);
        assertEquals(GoogleMap.MAP_TYPE_HYBRID, peta(m).getMapType());
        assertEquals("1", dbh.getsetting("modemap"));
        assertEquals(R.drawable.bt_satmode, latar(m, R.id.btmodepeta));
        klik(m.getWindow().getDecorView(), R.id.btmodepeta);
        assertEquals(GoogleMap.MAP_TYPE_TERRAIN, peta(m).getMapType());
        assertEquals("0", dbh.getsetting("modemap"));
        assertEquals(R.drawable.bt_landmode, latar(m, R.id.btmodepeta));
    }

    @Test
    public void myLocationNeedsAFix() {
        MainActivity m = bukaMain();
        // With no fix, my location shows errlokasisaya.
        jawab(m, 1001, true, LOKASI);
        assertEquals(teks(R.string.errlokasisaya), ShadowToast.getTextOfLatestToast());
        fix(-6.5, 110.5);
        tandai(m, 1, 2);
        kamera(m, 1, 2);
        // After a fix, and after tandai moved the camera to (1, 2), my location brings the camera
        // back to the fix.
        jawab(m, 1001, true, LOKASI);
        kamera(m, -6.5, 110.5);
    }

    @Test
    public void pointModeCyclesWithItsPicture() {
        MainActivity m = bukaMain();
        int[] gambar = {R.drawable.bt_modetengah, R.drawable.bt_modemanual, R.drawable.bt_modejalan};
        for (int i = 0; i < 3; i++) {
            klik(m.getWindow().getDecorView(), R.id.btmodetitik);
            // Each tap moves MODETITIK on by one modulo 3: 0 becomes 1, then 2, then 0, showing
            // bt_modetengah, bt_modemanual and bt_modejalan in turn.
            assertEquals((i + 1) % 3, (int) Dataset.MODETITIK);
            assertEquals(gambar[i], latar(m, R.id.btmodetitik));
        }
    }

    @Test
    public void markAtFixScreenCentreOrTypedPoint() {
        MainActivity m = bukaMain();
        View layar = m.getWindow().getDecorView();
        // In mode 0, marking needs a fix. After one, Tanda 1 sits at the fix.
        klik(layar, R.id.bttandai);
        assertEquals(teks(R.string.errlokasisaya), ShadowToast.getTextOfLatestToast());
        fix(-6.5, 110.5);
        klik(layar, R.id.bttandai);
        assertEquals("Tanda 1", tanda(m).get(0).getTitle());
        assertEquals(110.5, tanda(m).get(0).getPosition().longitude, 0);

        // Mode 1 marks the screen centre, which is still the fix to within 1e-4°.
        Dataset.MODETITIK = 1;
        klik(layar, R.id.bttandai);
        LatLng tengah = tanda(m).get(1).getPosition();
        assertEquals(-6.5, tengah.latitude, 1e-4);
        assertEquals(110.5, tengah.longitude, 1e-4);

        // A typed point at (0, 0) becomes the third marker, and its dialog is then used to try bad
        // input. "abc" gives errdata and an empty latitude gives latkosong. Neither adds a marker,
        // so the next typed point is Tanda 4 and the camera moves to it.
        tandai(m, 0, 0);
        ketik(dialog(), R.id.tlatitude, "abc");
        klik(dialog(), R.id.btproses);
        assertEquals(teks(R.string.errdata), ShadowToast.getTextOfLatestToast());
        ketik(dialog(), R.id.tlatitude, "");
        klik(dialog(), R.id.btproses);
        assertEquals(teks(R.string.latkosong), ShadowToast.getTextOfLatestToast());
        tandai(m, -7.25, 112.75);
        assertEquals("Tanda 4", tanda(m).get(3).getTitle());
        kamera(m, -7.25, 112.75);
    }

    @Test
    public void followMarksFixesBetweenOneAnd500Metres() {
        MainActivity m = bukaMain();
        fix(LAT, 110);
        // Turns following on after a fix at LAT. The button shows bt_ikuti_on.
        jawab(m, 1002, true, LOKASI);
        assertTrue(Dataset.STATUSIKUTI);
        assertEquals(R.drawable.bt_ikuti_on, latar(m, R.id.btikuti));
        // STATUSHITUNG 2 makes the result show the total length.
        Dataset.STATUSHITUNG = 2;
        fix(LAT, 110);
        fix(LAT + DLAT / 200, 110);
        fix(LAT + DLAT, 110);
        fix(LAT + 8 * DLAT, 110);
        // The moves were 0 m, 0.5 m, 100 m and 700 m. The two markers left lie 100 m apart, so
        // moves under 1 m or over 500 m add none.
        assertEquals(2, tanda(m).size());
        assertTrue(hasil(m).startsWith("Panjang Keseluruah : "));
        assertEquals(100, angka(hasil(m)), 1);
        // A second request turns following off. A 100 m move, which is in range, then adds no
        // marker.
        jawab(m, 1002, true, LOKASI);
        assertFalse(Dataset.STATUSIKUTI);
        assertEquals(R.drawable.bt_ikuti, latar(m, R.id.btikuti));
        fix(LAT + 2 * DLAT, 110);
        assertEquals(2, tanda(m).size());
    }

    @Test
    public void areaNeedsThreeMarkers() {
        MainActivity m = bukaMain();
        persegi(m, 2);
        klik(m.getWindow().getDecorView(), R.id.btluas);
        // With only two markers the area is refused with errtanda3.
        assertEquals(teks(R.string.errtanda3), ShadowToast.getTextOfLatestToast());
        tandai(m, LAT + DLAT, 110 + DLNG);
        tandai(m, LAT + DLAT, 110);
        klik(m.getWindow().getDecorView(), R.id.btluas);
        assertTrue(hasil(m).startsWith("Luas Area : "));
        // The four corners give 10000 m² within 100, and the polygon holds just the four points.
        assertEquals(10000, angka(hasil(m)), 100);
        assertEquals(4, ((List<Polygon>) get(peta(m), "polygons")).get(0).getPoints().size());
    }

    @Test
    public void lengthNeedsTwoMarkers() {
        MainActivity m = bukaMain();
        persegi(m, 1);
        klik(m.getWindow().getDecorView(), R.id.btpanjang);
        // With one marker the length is refused with errtanda2.
        assertEquals(teks(R.string.errtanda2), ShadowToast.getTextOfLatestToast());
        tandai(m, LAT, 110 + DLNG);
        tandai(m, LAT + DLAT, 110 + DLNG);
        klik(m.getWindow().getDecorView(), R.id.btpanjang);
        // Three markers along two sides give 100 + 100 = 200 m within 2, and the line has three
        // points.
        assertEquals(200, angka(hasil(m)), 2);
        assertEquals(3, ((List<Polyline>) get(peta(m), "polylines")).get(0).getPoints().size());
    }

    @Test
    public void perimeterNeedsThreeMarkers() {
        MainActivity m = bukaMain();
        persegi(m, 2);
        klik(m.getWindow().getDecorView(), R.id.btkeliling);
        assertEquals(teks(R.string.errtanda3), ShadowToast.getTextOfLatestToast());
        tandai(m, LAT + DLAT, 110 + DLNG);
        tandai(m, LAT + DLAT, 110);
        klik(m.getWindow().getDecorView(), R.id.btkeliling);
        assertTrue(hasil(m).startsWith("Keliling : "));
        // The four sides make 400 m within 4.
        assertEquals(400, angka(hasil(m)), 4);
        // the line closes back at the first marker
        List<LatLng> garis = ((List<Polyline>) get(peta(m), "polylines")).get(0).getPoints();
        // The polyline has five points, the fifth repeating the first.
        assertEquals(garis.get(0).latitude, garis.get(4).latitude, 0);
    }

    @Test
    public void clearRemovesMarkersShapesAndOpenedMap() {
        MainActivity m = bukaMain();
        persegi(m, 3);
        klik(m.getWindow().getDecorView(), R.id.btluas);
        // Clearing removes the markers and the polygon, empties the result, and sets IDPETABUKA
        // and STATUSHITUNG to 0.
        klik(m.getWindow().getDecorView(), R.id.bthapus);
        assertTrue(semuaTanda(m).isEmpty());
        assertTrue(((List<?>) get(peta(m), "polygons")).isEmpty());
        assertEquals("", hasil(m));
        assertEquals(0, (int) (Integer) get(m, "IDPETABUKA"));
        assertEquals(0, (int) Dataset.STATUSHITUNG);
    }

    @Test
    public void tappedMarkerIsMovedDeletedAndTheRestRenumbered() {
        MainActivity m = bukaMain();
        persegi(m, 3);
        // The perimeter of the three corners, kept to show it changes when a marker moves.
        klik(m.getWindow().getDecorView(), R.id.btkeliling);
        String keliling = hasil(m);
        Marker kedua = tanda(m).get(1);
        // Tapping the second marker shows both the move box and the marker button box.
        ketuk(m, kedua);
        View pindah = m.findViewById(R.id.tombolpindah);
        assertEquals(View.VISIBLE, m.findViewById(R.id.boxtombolpindah).getVisibility());
        assertEquals(View.VISIBLE, m.findViewById(R.id.boxtombolmarker).getVisibility());

        LatLng lama = kedua.getPosition();
        pindah.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));
        // Dragging the move button 60 px to the right moves the marker east, and the perimeter
        // result is worked out again.
        pindah.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 160, 100, 0));
        assertTrue(kedua.getPosition().longitude > lama.longitude);
        assertFalse(keliling.equals(hasil(m)));

        Marker ketiga = tanda(m).get(2);
        // The third marker's icon is kept to show that the marker is redrawn once it is
        // renumbered.
        Object ikon = get(ketiga, "icon");
        klik(m.getWindow().getDecorView(), R.id.tombolhapusmarker);
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(-1).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(2, tanda(m).size());
        assertFalse(semuaTanda(m).contains(kedua));
        // The third marker object stays, moves to index 1 and gets a new icon.
        assertSame(ketiga, tanda(m).get(1));
        assertNotSame(ikon, get(ketiga, "icon"));
        // too few markers left for a perimeter: it is switched off
        assertEquals("", hasil(m));
        assertEquals(0, (int) Dataset.STATUSHITUNG);
        assertEquals(View.GONE, m.findViewById(R.id.boxtombolpindah).getVisibility());

        ketuk(m, ketiga);
        assertEquals(View.VISIBLE, m.findViewById(R.id.boxtombolmarker).getVisibility());
        // tombolhapustombol hides the marker buttons and deletes nothing.
        klik(m.getWindow().getDecorView(), R.id.tombolhapustombol);
        assertEquals(View.GONE, m.findViewById(R.id.boxtombolmarker).getVisibility());
    }

    @Test
    public void memberMenuOpensLoginOrTheMenu() {
        MainActivity m = bukaMain();
        String akun = Manifest.permission.GET_ACCOUNTS;
        // A refusal of GET_ACCOUNTS shows nopermsacc.
        jawab(m, 1003, false, akun);
        assertEquals(teks(R.string.nopermsacc), ShadowToast.getTextOfLatestToast());
        jawab(m, 1003, true, akun);
        // Granted with no member account, the menu opens Daftaruser.
        assertEquals(Daftaruser.class.getName(), dimulai(m));
        AccountManager.get(m).addAccountExplicitly(new Account("budi", "com.syvavex.pendukung.Akunuser"), "p", null);
        // With an account of type Akunuser, the member menu dialog opens instead, with the folder
        // button.
        jawab(m, 1003, true, akun);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(dialog().findViewById(R.id.btfolder) != null);
    }

    @Test
    public void lastFixIsStoredWhenDestroyed() {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        // The map is made only after the location grant, so the fix can move the "Lokasi Saya"
        // marker.
        jawab(c.get(), 1000, true, LOKASI);
        tunggu(() -> peta(c.get()) != null);
        fix(-6.25, 106.5);
        // Destroying the screen stores the last fix as "lat,lng" in lokasiawal, which Loader reads
        // back on the next start.
        c.pause().stop().destroy();
        assertEquals("-6.25,106.5", DatabaseHelper.getInstance(RuntimeEnvironment.getApplication()).getsetting("lokasiawal"));
    }
}
