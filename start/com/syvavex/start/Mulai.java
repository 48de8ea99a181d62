package com.syvavex.start;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as its host would: `mvn test -Dtest=Mulai -Durlserver=http://127.0.0.1:8080/`
 * (README). Robolectric is the host here; this class does the host's part and prints what the
 * screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Mulai {

    @Test
    public void mulai() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity layar = buka(intent);
        // Loader asks the server in the background and shows the reply on the main looper.
        String pesan = "";
        for (int i = 0; i < 300 && !layar.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            pesan = ((TextView) layar.findViewById(layar.getResources().getIdentifier("tketerangan", "id", app.getPackageName()))).getText().toString();
            if (pesan.length() > 0 && !pesan.equals("Memuat...")) {
                break;
            }
            Thread.sleep(100);
        }
        Intent berikut = shadowOf(layar).getNextStartedActivity();
        if (berikut != null) {
            layar = buka(berikut);
            // The user allows the location permission that MainActivity asks for.
            String[] izin = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
            shadowOf(app).grantPermissions(izin);
            layar.onRequestPermissionsResult(1000, izin, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
            shadowOf(Looper.getMainLooper()).idle();
        }
        System.out.println("Layar: " + layar.getClass().getSimpleName());
        cetak(layar.getWindow().getDecorView(), "  ");
    }

    private static Activity buka(Intent intent) throws ClassNotFoundException {
        @SuppressWarnings("unchecked")
        Class<Activity> kelas = (Class<Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(kelas, intent).setup().get();
    }

    /** Prints the text of each shown view, its id where it has one. */
    private static void cetak(View v, String inden) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        String nama = v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) + " " : "";
        if (v instanceof TextView) {
            System.out.println(inden + nama + "\"" + ((TextView) v).getText() + "\"");
        } else if (!nama.isEmpty()) {
            System.out.println(inden + nama.trim());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                cetak(((ViewGroup) v).getChildAt(i), inden + (nama.isEmpty() ? "" : "  "));
            }
        }
    }
}
