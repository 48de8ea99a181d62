/*
 * Tests Loader, the start screen. On a first start it stores default settings, logs in to the
 * server and opens MainActivity. On later starts it reads the stored settings into Dataset. When
 * the server fails it shows errorserver, and a tap on that text tries again. The login cases go
 * through login and check the Hasil it returns, with Config URLs swapped to force failures and put
 * back afterwards.
 */
package com.syvavex.syvavex;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.os.Bundle;
import android.os.Looper;
import android.widget.TextView;

import com.syvavex.pendukung.Config;
import com.syvavex.pendukung.DatabaseHelper;
import com.syvavex.pendukung.Dataset;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The start and the session login. */
public class LoaderTest extends Uji {

    DatabaseHelper dbh() {
        return DatabaseHelper.getInstance(RuntimeEnvironment.getApplication());
    }

    @Test
    public void firstStartStoresSettingsLogsInAndOpensMain() {
        Loader l = Robolectric.buildActivity(Loader.class).setup().get();
        // No session yet: the server says ERROR SESSION, Loader logs in and asks again.
        tunggu(l::isFinishing);
        assertEquals(MainActivity.class.getName(), shadowOf(l).getNextStartedActivity().getComponent().getClassName());
        // The defaults stored on a first start: start location "-6.8090734,110.8451524", modemap
        // and modetitik "0", and VERSIAPP "1.0".
        assertEquals("-6.8090734,110.8451524", dbh().getsetting("lokasiawal"));
        assertEquals("0", dbh().getsetting("modemap"));
        assertEquals("0", dbh().getsetting("modetitik"));
        assertEquals("1.0", Dataset.VERSIAPP);
    }

    @Test
    public void laterStartReadsSettingsBack() {
        // Settings stored beforehand must come back as Dataset values: "1.5,-2.25" as LOKASIAWAL
        // latitude 1.5 and longitude -2.25, and "1" and "2" as MODEMAP and MODETITIK.
        dbh().ubahSetting("lokasiawal", "1.5,-2.25");
        dbh().ubahSetting("modemap", "1");
        dbh().ubahSetting("modetitik", "2");
        Robolectric.buildActivity(Loader.class).setup();
        assertEquals(1.5, Dataset.LOKASIAWAL.latitude, 0);
        assertEquals(-2.25, Dataset.LOKASIAWAL.longitude, 0);
        assertEquals(1, (int) Dataset.MODEMAP);
        assertEquals(2, (int) Dataset.MODETITIK);
    }

    @Test
    public void serverFailureShowsErrorAndATapRetries() {
        String asli = Config.urlreqserver;
        // Two kinds of failure: a closed local port gets no reply, and a service URL with an fl
        // value the server doesn't know gets a reply Loader won't accept.
        for (String rusak : new String[]{"http://127.0.0.1:1/", Config.urlserver + "service.php?fl=tidakada"}) {
            Config.urlreqserver = rusak;
            Loader l = Robolectric.buildActivity(Loader.class).setup().get();
            TextView t = l.findViewById(R.id.tketerangan);
            tunggu(() -> teks(R.string.errorserver).equals(t.getText().toString()));
            // The real URL is put back before the tap, so the retry succeeds and Loader finishes.
            Config.urlreqserver = asli;
            t.performClick();
            tunggu(l::isFinishing);
        }
    }

    @Test
    public void loginWithoutAccountUsesAFreshDeviceToken() {
        Hasil h = login();
        assertEquals("tanda", h.sukses[0]);
        // With no member account, the token used is the one stored in setting tokenclient.
        assertEquals(Config.TOKENCLIENT, dbh().getsetting("tokenclient"));
        String pertama = Config.TOKENCLIENT;
        login();
        // A second login doesn't reuse the first device token.
        assertFalse(pertama.equals(Config.TOKENCLIENT));
    }

    @Test
    public void loginWithMemberAccountUsesItsTokens() {
        MainActivity m = bukaMain();
        String nama = daftar(m);
        AccountManager am = AccountManager.get(RuntimeEnvironment.getApplication());
        Account akun = am.getAccountsByType("com.syvavex.pendukung.Akunuser")[0];
        assertEquals(nama, akun.name);
        Hasil h = login();
        assertEquals("tanda", h.sukses[0]);
        // With a member account, TOKENCLIENT becomes the account's tokenpublik.
        assertEquals(am.getUserData(akun, "tokenpublik"), Config.TOKENCLIENT);
    }

    @Test
    public void unknownMemberAccountIsDroppedAndModeZeroRetried() {
        AccountManager am = AccountManager.get(RuntimeEnvironment.getApplication());
        Bundle data = new Bundle();
        data.putString("tokenpublik", "tidakada");
        data.putString("tokenrahasia", "tidakada");
        // An account whose tokens the server doesn't know. Login removes it, goes on with the
        // device token and still succeeds.
        am.addAccountExplicitly(new Account("hilang", "com.syvavex.pendukung.Akunuser"), "password", data);
        Hasil h = login();
        assertEquals("tanda", h.sukses[0]);
        assertEquals(0, am.getAccountsByType("com.syvavex.pendukung.Akunuser").length);
        assertEquals(dbh().getsetting("tokenclient"), Config.TOKENCLIENT);
    }

    @Test
    public void loginFailureCallsLogingagalOnceOnTheMainThread() throws Exception {
        String token = Config.urlreqtoken, pass = Config.urlpasstoken;
        String bukanJson = Config.urlserver + "tidakada";
        // no server; a reply that is not JSON to the token, then to the pass token
        String[][] rusak = {{"http://127.0.0.1:1/", pass}, {bukanJson, pass}, {token, bukanJson}};
        try {
            for (String[] r : rusak) {
                Config.urlreqtoken = r[0];
                Config.urlpasstoken = r[1];
                Hasil h = login();
                // The sleep gives the background request time to end. Idling the main looper then
                // runs what it posted, before the Hasil is read.
                Thread.sleep(300);
                shadowOf(Looper.getMainLooper()).idle();
                assertNull(h.sukses);
                // Each failure must give a null sukses and exactly one failure call, made on the
                // main thread.
                assertEquals(1, h.kaligagal);
                assertFalse(h.diLuarUtama);
            }
        } finally {
            // Done in finally, so later tests get the real URLs even when an assertion fails.
            Config.urlreqtoken = token;
            Config.urlpasstoken = pass;
        }
    }
}
