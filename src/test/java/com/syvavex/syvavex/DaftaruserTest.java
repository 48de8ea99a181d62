/*
 * Drives the Daftaruser screen in Robolectric for three ways of becoming a member: logging in with
 * a name and password, registering a new name after the password is typed again in a dialog, and
 * picking a Google account. Each success is checked by masuk: an account of type AKUN holding both
 * tokens, the success toast, and the member menu dialog showing on the MainActivity that was
 * opened first. lupakan removes that account and calls lupaSesi, so the next step starts with no
 * member signed in.
 */
package com.syvavex.syvavex;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Logging in and registering as a member. */
public class DaftaruserTest extends Uji {

    AccountManager am() {
        return AccountManager.get(RuntimeEnvironment.getApplication());
    }

    /**
     * Builds a new Daftaruser through setup and fills in the name and password fields. It taps
     * nothing.
     */
    Daftaruser buka(String nama, String sandi) {
        Daftaruser d = Robolectric.buildActivity(Daftaruser.class).setup().get();
        ketik(d.getWindow().getDecorView(), R.id.t_username, nama);
        ketik(d.getWindow().getDecorView(), R.id.t_password, sandi);
        return d;
    }

    /** The account is added, the main screen's member menu opens and the screen closes. */
    void masuk(MainActivity m, Daftaruser d, String nama) {
        // The screen finishes only after the server has replied, so the test waits for isFinishing
        // before it reads the accounts.
        tunggu(d::isFinishing);
        Account akun = am().getAccountsByType(AKUN)[0];
        assertEquals(nama, akun.name);
        assertNotNull(am().getUserData(akun, "tokenpublik"));
        assertNotNull(am().getUserData(akun, "tokenrahasia"));
        assertEquals(teks(R.string.daftarberhasil), ShadowToast.getTextOfLatestToast());
        // The dialog comes from MainActivity's dialogmenuanggota field, so the check is that the
        // main screen reacted, not Daftaruser.
        assertTrue(((Dialog) get(m, "dialogmenuanggota")).isShowing());
    }

    void lupakan() throws Exception {
        // Reading index 0 throws when no account of type AKUN exists, so call this only after a
        // login or a registration.
        am().removeAccountExplicitly(am().getAccountsByType(AKUN)[0]);
        lupaSesi();
    }

    @Test
    public void memberLogsIn() throws Exception {
        MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The member that daftar makes must log in with "rahasia", as the last step below shows.
        String nama = daftar(m);
        lupakan();
        klik(buka("", "x").getWindow().getDecorView(), R.id.btregister);
        // An empty name is refused on the screen at once, so no wait is needed. The wrong password
        // is reported by the server, so that toast is waited for.
        assertEquals("Isian kosong", ShadowToast.getTextOfLatestToast());
        klik(buka(nama, "salah").getWindow().getDecorView(), R.id.btregister);
        tungguToast("Password salah");
        Daftaruser d = buka(nama, "rahasia");
        klik(d.getWindow().getDecorView(), R.id.btregister);
        masuk(m, d, nama);
    }

    @Test
    public void unknownNameRegistersAfterThePasswordIsTypedAgain() {
        MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The nanoTime suffix gives a name the server doesn't know yet, so the tap leads to the
        // retype dialog instead of a login.
        String nama = "baru" + System.nanoTime();
        Daftaruser d = buka(nama, "kunci");
        klik(d.getWindow().getDecorView(), R.id.btregister);
        tunggu(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        View ulang = dialog();
        // With the retype field empty the reply is "Password salah" and with a different value it
        // is "Password tidak sama". Only the matching "kunci" registers.
        klik(ulang, R.id.btprosesregister);
        assertEquals("Password salah", ShadowToast.getTextOfLatestToast());
        ketik(ulang, R.id.t_repassword, "kunci2");
        klik(ulang, R.id.btprosesregister);
        assertEquals("Password tidak sama", ShadowToast.getTextOfLatestToast());
        ketik(ulang, R.id.t_repassword, "kunci");
        klik(ulang, R.id.btprosesregister);
        masuk(m, d, nama);
    }

    /** Taps the Google button and answers the account picker. */
    Daftaruser pilih(String email) {
        Daftaruser d = Robolectric.buildActivity(Daftaruser.class).setup().get();
        klik(d.getWindow().getDecorView(), R.id.btlogingplus);
        Intent pemilih = shadowOf(d).getNextStartedActivityForResult().intent;
        // The started intent has to go to the same component that newChooseAccountIntent builds
        // for com.google accounts.
        assertEquals(AccountManager.newChooseAccountIntent(null, null, new String[]{"com.google"}, false, null, null, null, null).getComponent(), pemilih.getComponent());
        Intent jawaban = email == null ? null : new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, email);
        // A null email answers with RESULT_CANCELED and no data. Any other email answers with
        // RESULT_OK and the account name as KEY_ACCOUNT_NAME.
        shadowOf(d).receiveResult(pemilih, email == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, jawaban);
        return d;
    }

    @Test
    public void googleAccountRegistersThenLogsIn() throws Exception {
        MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
        String email = "budi" + System.nanoTime() + "@gmail.com";
        // The Google account is added to the shadow AccountManager so that the chooser has it.
        shadowOf(am()).addAccount(new Account(email, "com.google"));
        pilih(null);
        assertEquals("PICK", ShadowToast.getTextOfLatestToast());
        login();
        // The first pick of a new email registers it. After lupakan, picking the same email logs
        // it in.
        masuk(m, pilih(email), email);
        lupakan();
        login();
        masuk(m, pilih(email), email);

        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // With the active network info cleared, the pick is refused with "NOT ONLINE".
        shadowOf(cm).setActiveNetworkInfo(null);
        pilih(email);
        assertEquals("NOT ONLINE", ShadowToast.getTextOfLatestToast());
    }
}
