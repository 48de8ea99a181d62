/*
 * Shared base for the app's Robolectric tests. Its static initializer starts an in-process Layanan
 * server and publishes its address as the urlserver property before any app class reads it. awal
 * then clears the statics the app keeps between tests. The helpers drive screens by view id (klik,
 * ketik, tandai, daftar), read private fields by reflection (get, getStatic, setStatic), and wait
 * with tunggu. tunggu idles the main looper between checks because the app's requests run on other
 * threads and post their results back. bukaMain must come before tandai or simpan, and daftar
 * before any save that needs a member.
 */
package com.syvavex.syvavex;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.syvavex.pendukung.DatabaseHelper;
import com.syvavex.pendukung.Loginstatus;
import com.syvavex.pendukung.Reqlogin;
import com.syvavex.pendukung.Dataset;
import com.syvavex.pendukung.Webkonek;
import com.syvavex.server.Layanan;

import java.lang.reflect.Field;
import java.net.CookieManager;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** What the tests share: the server stand-in on this machine, fresh app state, and waiting. */
@RunWith(RobolectricTestRunner.class)
public abstract class Uji {
    static final String AKUN = "com.syvavex.pendukung.Akunuser";
    /**
     * Joined with System.nanoTime in daftar so that usernames never repeat, because the one server
     * outlives every test in the JVM.
     */
    static int nomor = 0;

    static {
        // Config reads urlserver once, so the server is started before any app class loads.
        if (System.getProperty("urlserver") == null) {
            // Reached only when urlserver is unset; a -Durlserver on the command line makes the
            // tests use that server instead.
            try {
                Layanan layanan = new Layanan();
                layanan.mulai(0);
                // Port 0 is asked for and the address uses whatever port Layanan then reports.
                System.setProperty("urlserver", "http://127.0.0.1:" + layanan.port() + "/");
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
    }

    @Before
    public void awal() throws Exception {
        // The app keeps these in statics, which outlive Robolectric's application of each test.
        setStatic(DatabaseHelper.class, "sInstance", null);
        // Each test starts with no session cookie, so a member registered by an earlier test is
        // not logged in.
        lupaSesi();
        // tandai sets MODETITIK to 2, so these modes are put back to 0 and false, or one test's
        // mode would leak into the next.
        Dataset.MODEMAP = 0;
        Dataset.MODETITIK = 0;
        Dataset.STATUSHITUNG = 0;
        Dataset.STATUSIKUTI = false;
    }

    /**
     * Records the Loginstatus callbacks for login(): the success result, whether and how often
     * login failed, and whether a failure arrived off the main looper.
     */
    static class Hasil implements Loginstatus {
        String[] sukses;
        boolean gagal;
        int kaligagal;
        boolean diLuarUtama;

        public void loginsukses(String[] hasil) {
            sukses = hasil;
        }

        public void logingagal() {
            gagal = true;
            kaligagal++;
            // With |= the flag stays true once any failure came on another thread.
            diLuarUtama |= Looper.myLooper() != Looper.getMainLooper();
        }
    }

    /** A session login as the app makes it (Reqlogin), as Loader does at the start. */
    static Hasil login() {
        Hasil h = new Hasil();
        new Reqlogin(h, RuntimeEnvironment.getApplication()).login(new String[]{"tanda", "x"});
        // Either callback ends the wait; a reply that never comes fails after tunggu's 15 s.
        tunggu(() -> h.sukses != null || h.gagal);
        return h;
    }

    /** The server forgets this client's session: Webkonek's cookies, shared by every screen, go. */
    static void lupaSesi() throws ReflectiveOperationException {
        ((CookieManager) getStatic(Webkonek.class, "cookie")).getCookieStore().removeAll();
    }

    /** Runs the main looper while the background requests go on, until the condition holds. */
    static void tunggu(BooleanSupplier syarat) {
        // The condition is checked at least once, even after the deadline, because the loop is a
        // do-while.
        long batas = System.currentTimeMillis() + 15000;
        do {
            // Runs what background threads posted to the main looper before each check, so their
            // results are visible to the condition.
            shadowOf(Looper.getMainLooper()).idle();
            if (syarat.getAsBoolean()) {
                return;
            }
            try {
                // Gives the request threads 20 ms to get on before the next idle.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        } while (System.currentTimeMillis() < batas);
        fail("waited in vain");
    }

    static void tungguToast(String teks) {
        // Only the latest toast counts, so an older toast with the same text still passes;
        // PetaTest resets ShadowToast where that matters.
        tunggu(() -> teks.equals(ShadowToast.getTextOfLatestToast()));
    }

    static String teks(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    static void klik(View akar, int id) {
        akar.findViewById(id).performClick();
    }

    static void ketik(View akar, int id, String isi) {
        ((EditText) akar.findViewById(id)).setText(isi);
    }

    static View dialog() {
        // Assumes a dialog has been shown; with none, getLatestDialog gives null and the next line
        // throws NullPointerException.
        Dialog d = ShadowDialog.getLatestDialog();
        return d.getWindow().getDecorView();
    }

    static void izinkan(String... izin) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(izin);
    }

    /** MainActivity with its location request allowed, once its map is ready. */
    static MainActivity bukaMain() {
        MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
        String[] izin = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
        // Granted in the shadow application before the callback, so any permission check made
        // inside the callback sees the grant.
        izinkan(izin);
        m.onRequestPermissionsResult(1000, izin, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        // The map arrives asynchronously; mMap stays null until then, and peta reads it by
        // reflection.
        tunggu(() -> peta(m) != null);
        return m;
    }

    /** The user's answer to the permission request that the activity made with that code. */
    static void jawab(MainActivity m, int kode, boolean boleh, String... izin) {
        if (boleh) {
            izinkan(izin);
        }
        int hasil = boleh ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
        m.onRequestPermissionsResult(kode, izin, new int[]{hasil});
        // Runs whatever the answer posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A tap on the map's view at the marker's point. */
    static void ketuk(MainActivity m, Marker t) {
        View v = m.getSupportFragmentManager().findFragmentById(R.id.map).getView();
        // The map projection turns the marker's LatLng into a pixel of the fragment's view; the
        // down and up events then land on that pixel.
        Point p = peta(m).getProjection().toScreenLocation(t.getPosition());
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, p.x, p.y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, p.x, p.y, 0));
    }

    /** The figure in a result line such as "Luas : 1,234.50 m2". */
    static double angka(String teks) {
        // "Luas : 1,234.50 m2" loses " m2" first, then every character but digits and dots, giving
        // "1234.50", or 1234.5. Without the first step the 2 of m2 would stay and give 1234.502.
        return Double.parseDouble(teks.replaceAll(" m2?$", "").replaceAll("[^0-9.]", ""));
    }

    /** The activity that a started one asked to open, past the host's permission screens. */
    static String dimulai(Activity a) {
        // Intents with no component, such as the host's permission screens, are consumed and
        // skipped, so the wait ends at the first intent that names a class.
        tunggu(() -> {
            Intent i = shadowOf(a).peekNextStartedActivity();
            if (i != null && i.getComponent() == null) {
                shadowOf(a).getNextStartedActivity();
            }
            return i != null && i.getComponent() != null;
        });
        // Takes the intent that the peek above found.
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    static GoogleMap peta(MainActivity m) {
        // get reads private fields of MainActivity or of its superclasses.
        return get(m, "mMap");
    }

    static List<Marker> tanda(MainActivity m) {
        return get(m, "DATATITIK");
    }

    static String hasil(MainActivity m) {
        return ((TextView) m.findViewById(R.id.thasil)).getText().toString();
    }

    /** A fix from the device's GPS. */
    static void fix(double lat, double lng) {
        // fixes come at the interval MainActivity asks for
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        // Accuracy, wall time and elapsed realtime are all set on the fix before
        // ShadowLocationManager delivers it.
        l.setAccuracy(5);
        l.setTime(System.currentTimeMillis());
        l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(LocationManager.class);
        shadowOf(lm).simulateLocation(l);
        // Delivers the simulated fix to listeners on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A marker typed in as coordinates (point mode 2). */
    static void tandai(MainActivity m, double lat, double lng) {
        // Set before the click so that bttandai opens the coordinate dialog that the next lines
        // fill.
        Dataset.MODETITIK = 2;
        klik(m.getWindow().getDecorView(), R.id.bttandai);
        View d = dialog();
        ketik(d, R.id.tlatitude, String.valueOf(lat));
        ketik(d, R.id.tlongitude, String.valueOf(lng));
        klik(d, R.id.btproses);
    }

    /** Registers a new member through Daftaruser, opened from the main screen's member menu. */
    static String daftar(MainActivity m) {
        // Unique per call and per run, so the server never meets an existing username.
        String nama = "anggota" + (++nomor) + "_" + System.nanoTime();
        Daftaruser d = Robolectric.buildActivity(Daftaruser.class).setup().get();
        ketik(d.getWindow().getDecorView(), R.id.t_username, nama);
        ketik(d.getWindow().getDecorView(), R.id.t_password, "rahasia");
        klik(d.getWindow().getDecorView(), R.id.btregister);
        // The repeat-password dialog appears only after btregister, so the wait needs both a
        // showing dialog and that field.
        tunggu(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && dialog().findViewById(R.id.t_repassword) != null);
        ketik(dialog(), R.id.t_repassword, "rahasia");
        klik(dialog(), R.id.btprosesregister);
        // Daftaruser finishing is taken as the sign that registration succeeded.
        tunggu(d::isFinishing);
        return nama;
    }

    @SuppressWarnings("unchecked")
    static <T> T get(Object o, String nama) {
        try {
            // The cast is unchecked: a field of another type fails with ClassCastException where
            // the caller assigns it.
            return (T) field(o.getClass(), nama).get(o);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    static Object getStatic(Class<?> c, String nama) throws ReflectiveOperationException {
        return field(c, nama).get(null);
    }

    static void setStatic(Class<?> c, String nama, Object nilai) throws ReflectiveOperationException {
        field(c, nama).set(null, nilai);
    }

    private static Field field(Class<?> c, String nama) throws NoSuchFieldException {
        // Walks from the class itself up to Object, so a subclass field hides a superclass field
        // of the same name; setAccessible opens private fields.
        for (Class<?> k = c; k != null; k = k.getSuperclass()) {
            try {
                Field f = k.getDeclaredField(nama);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
                // look further up
            }
        }
        // No class in the chain declares the name.
        throw new NoSuchFieldException(nama);
    }
}
