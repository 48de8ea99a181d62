/*
 * Tests the Folderlokasi list of a member's saved maps, the row menu (edit, delete, share,
 * settings), the Pengaturan screen and the Bantuan help page, against the server set in Config.
 * Test data comes from registering a member with daftar and posting maps straight to the server
 * through Webkonek, whose shared cookie carries that member's session. The rows are read from the
 * static Folderlokasi.DATALOKASI, which fills in the background, so the tests wait on it with
 * tunggu. Row views are made by measuring and laying out the ListView by hand.
 */
package com.syvavex.syvavex;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.syvavex.pendukung.Btlistener;
import com.syvavex.pendukung.Config;
import com.syvavex.pendukung.Webkonek;

import java.net.URL;
import java.time.Duration;
import java.util.HashMap;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The saved maps, their settings and the help page. */
public class FolderlokasiTest extends Uji {

    /**
     * The varargs are read in pairs as name, value, name, value. An odd count throws on the last
     * name. Going through Webkonek sends the session cookie that daftar left behind.
     */
    static String kirim(String url, String... isian) throws Exception {
        Uri.Builder b = new Uri.Builder();
        for (int i = 0; i < isian.length; i += 2) {
            b.appendQueryParameter(isian[i], isian[i + 1]);
        }
        return new Webkonek().konek(new URL(url), b);
    }

    /** A new member with maps peta1 .. petaN, saved one after another. */
    static MainActivity anggota(MainActivity m, int jumlah) throws Exception {
        daftar(m);
        for (int i = 1; i <= jumlah; i++) {
            kirim(Config.urlreqsimpanpeta, "nama", "peta" + i, "keterangan", "ket" + i,
                    "datatitik", "[{\"lat\":\"-6.5\",\"lng\":\"110." + i + "\"}]", "idpeta", "0");
        }
        return m;
    }

    static Folderlokasi folder() {
        Folderlokasi f = Robolectric.buildActivity(Folderlokasi.class).setup().get();
        // setup starts the load. The wait ends once DATALOKASI holds at least one row, so the
        // member needs at least one map.
        tunggu(() -> !Folderlokasi.DATALOKASI.isEmpty());
        return f;
    }

    static HashMap<String, String> baris(int i) {
        return Folderlokasi.DATALOKASI.get(i);
    }

    static ListView daftar(Folderlokasi f) {
        ListView lv = f.findViewById(R.id.boxListkonten);
        // An exact 480 by 2000 px measure and layout make the ListView create its row views, which
        // getChildAt reads later.
        lv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        lv.layout(0, 0, 480, 2000);
        return lv;
    }

    /** The list stops at its last row, and stays there. */
    static void gulirKeAkhir(Folderlokasi f) {
        ListView lv = daftar(f);
        AbsListView.OnScrollListener l = get(lv, "mOnScrollListener");
        int n = lv.getAdapter().getCount();
        // Calls the list's own scroll listener as if rows 0 to n-1 of n were showing, then reports
        // that scrolling stopped.
        l.onScroll(lv, 0, n, n);
        l.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        // Moves the main looper on by 300 ms so that work posted after the scroll can run.
        shadowOf(f.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    /** The row's menu; the item is chosen when pilih is true. */
    static MenuItem menu(Folderlokasi f, int posisi, int item, boolean pilih) {
        daftar(f).getChildAt(posisi).findViewById(R.id.btmenudaftar).performClick();
        // The row's menu button opens a popup. Its content is a ListView whose items are
        // MenuItems, matched here by id. With pilih false the item is only returned, for example
        // to read isEnabled.
        ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ListAdapter a = menu.getAdapter();
        for (int i = 0; i < a.getCount(); i++) {
            MenuItem mi = (MenuItem) a.getItem(i);
            if (mi.getItemId() == item) {
                if (pilih) {
                    menu.performItemClick(null, i, 0);
                }
                return mi;
            }
        }
        throw new AssertionError("no menu item " + item);
    }

    @Test
    public void listLoadsSixRowsAPageAndRefreshes() throws Exception {
        // With seven maps the first page holds six maps, newest first, plus a last row whose id is
        // "0". That makes seven rows, and row 6 is not a map.
        anggota(Robolectric.buildActivity(MainActivity.class).setup().get(), 7);
        Folderlokasi f = folder();
        assertEquals(7, Folderlokasi.DATALOKASI.size());
        assertEquals("peta7", baris(0).get("nama"));
        assertEquals("0", baris(6).get("id"));
        // tanggal is shown day first, as dd-mm-yyyy hh:mm:ss.
        assertTrue(baris(0).get("tanggal").matches("\\d\\d-\\d\\d-\\d{4} \\d\\d:\\d\\d:\\d\\d"));
        View satu = daftar(f).getChildAt(0);
        assertEquals("peta7", ((TextView) satu.findViewById(R.id.namalokasi)).getText().toString());
        assertEquals("ket7", ((TextView) satu.findViewById(R.id.keteranganlokasi)).getText().toString());
        // the loading row at the end opens nothing
        daftar(f).performItemClick(null, 6, 0);
        assertFalse(f.isFinishing());

        gulirKeAkhir(f);
        // The first scroll to the end loads the next page: six maps, then peta1, then a new end
        // row, 8 in all. The second scroll finds nothing more and drops the end row, which leaves
        // 7 with peta1 last. A third scroll changes nothing.
        tunggu(() -> Folderlokasi.DATALOKASI.size() == 8);
        assertEquals("peta1", baris(6).get("nama"));
        gulirKeAkhir(f);
        tunggu(() -> Folderlokasi.DATALOKASI.size() == 7);
        assertEquals("peta1", baris(6).get("nama"));
        gulirKeAkhir(f);
        assertEquals(7, Folderlokasi.DATALOKASI.size());

        SwipeRefreshLayout.OnRefreshListener segar = get(f.findViewById(R.id.swipe_refresh_layout), "mListener");
        segar.onRefresh();
        // Refreshing goes back to the first page, with the id "0" row at the end again.
        tunggu(() -> Folderlokasi.DATALOKASI.size() == 7 && "0".equals(baris(6).get("id")));

        String asli = Config.urlreqdatapeta;
        // Nothing listens on port 1 of localhost, so the request fails, Webkonek returns "" and
        // the screen shows errorserver. The URL is put back afterwards.
        Config.urlreqdatapeta = "http://127.0.0.1:1/";
        segar.onRefresh();
        tungguToast(teks(R.string.errorserver));
        Config.urlreqdatapeta = asli;
    }

    @Test
    public void rowTapOrEditOpensTheMapOnTheMainScreen() throws Exception {
        MainActivity m = anggota(bukaMain(), 2);
        Folderlokasi f = folder();
        // The list is newest first, so row 1 is peta1. Tapping it closes the list, and the map
        // opens on MainActivity with its one marker at longitude 110.1, as anggota posted it.
        daftar(f).performItemClick(null, 1, 0);
        assertTrue(f.isFinishing());
        tunggu(() -> hasil(m).startsWith("Nama Peta : peta1"));
        assertEquals(110.1, tanda(m).get(0).getPosition().longitude, 0);

        f = folder();
        // Edit on row 0 opens peta2, the newer map.
        menu(f, 0, R.id.menuedit, true);
        assertTrue(f.isFinishing());
        tunggu(() -> hasil(m).startsWith("Nama Peta : peta2"));
    }

    @Test
    public void deleteAsksThenReloads() throws Exception {
        anggota(Robolectric.buildActivity(MainActivity.class).setup().get(), 2);
        Folderlokasi f = folder();
        String[] dibuka = {null};
        // Swaps the static MainActivity.btlistener for one that records editPeta, so the test can
        // show that a cancelled delete opens no map.
        MainActivity.btlistener = new Btlistener() {
            public void updatedata() {
            }

            public void editPeta(String idpeta) {
                dibuka[0] = idpeta;
            }
        };
        menu(f, 0, R.id.menuhapus, true);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Idling the looper lets any work posted by the cancel run before the checks. Both rows
        // are still there.
        shadowOf(f.getMainLooper()).idle();
        assertNull(dibuka[0]);
        assertEquals(2, Folderlokasi.DATALOKASI.size());
        menu(f, 0, R.id.menuhapus, true);
        AlertDialog tanya = (AlertDialog) ShadowDialog.getLatestDialog();
        tanya.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Confirming deletes row 0, which is peta2, and the reload leaves only peta1.
        tunggu(() -> Folderlokasi.DATALOKASI.size() == 1 && "peta1".equals(baris(0).get("nama")));
    }

    @Test
    public void shareOnlyWhenTheMapIsShared() throws Exception {
        anggota(Robolectric.buildActivity(MainActivity.class).setup().get(), 1);
        Folderlokasi f = folder();
        // A new map is not shared, so its share item is disabled.
        assertFalse(menu(f, 0, R.id.menushare, false).isEnabled());
        // Posting statusshare "1" with the row's id to the update URL turns sharing on. A fresh
        // list then enables the item.
        kirim(Config.urlrequpdatepeta, "nama", "peta1", "keterangan", "ket1", "statusshare", "1", "idpeta", baris(0).get("id"));
        f = folder();
        assertTrue(menu(f, 0, R.id.menushare, true).isEnabled());
        // The started intent wraps the ACTION_SEND one in EXTRA_INTENT. Its text is
        // Config.urlserver, then "sh/", then the row's shareid.
        Intent kirim = shadowOf(f).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, kirim.getAction());
        assertEquals(Config.urlserver + "sh/" + baris(0).get("shareid"), kirim.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void settingsAreFilledSavedAndTheListReloads() throws Exception {
        anggota(Robolectric.buildActivity(MainActivity.class).setup().get(), 1);
        Folderlokasi f = folder();
        menu(f, 0, R.id.menupengaturan, true);
        Intent i = shadowOf(f).getNextStartedActivity();
        // The intent that Folderlokasi started is passed to Pengaturan, so the form opens filled
        // from row 0.
        Pengaturan p = Robolectric.buildActivity(Pengaturan.class, i).setup().get();
        EditText nama = p.findViewById(R.id.namapeta);
        EditText ket = p.findViewById(R.id.keteranganpeta);
        CheckBox bagi = p.findViewById(R.id.cbsare);
        assertEquals("peta1", nama.getText().toString());
        assertEquals("ket1", ket.getText().toString());
        assertFalse(bagi.isChecked());
        ket.setText("");
        klik(p.getWindow().getDecorView(), R.id.btsimpan);
        // An empty description is refused with tidakadaisian, and the form stays open.
        assertEquals(teks(R.string.tidakadaisian), ShadowToast.getTextOfLatestToast());
        nama.setText("sawah");
        ket.setText("padi");
        bagi.setChecked(true);
        klik(p.getWindow().getDecorView(), R.id.btsimpan);
        tungguToast(teks(R.string.simpanberhasil));
        // After the save the list reloads, and row 0 carries the new name, keterangan and
        // status_share "1".
        tunggu(() -> !Folderlokasi.DATALOKASI.isEmpty() && "sawah".equals(baris(0).get("nama")));
        assertEquals("1", baris(0).get("status_share"));
        assertEquals("padi", baris(0).get("keterangan"));
    }

    @Test
    public void helpShowsTheServersPageAndBackCloses() throws Exception {
        MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The help button sits in the member menu dialog held in MainActivity's dialogmenuanggota
        // field.
        klik(((Dialog) get(m, "dialogmenuanggota")).getWindow().getDecorView(), R.id.btbantuan);
        assertEquals(Bantuan.class.getName(), dimulai(m));
        Bantuan b = Robolectric.buildActivity(Bantuan.class).setup().get();
        WebView web = b.findViewById(R.id.boxbantuan);
        assertEquals(Config.urlreqbantuan, shadowOf(web).getLastLoadedUrl());
        // The page is also fetched straight from the server, to show it is HTML containing
        // "Tandai".
        String halaman = new Webkonek().konek(new URL(Config.urlreqbantuan));
        assertTrue(halaman.contains("<html") && halaman.contains("Tandai"));
        klik(b.getWindow().getDecorView(), R.id.btback);
        assertTrue(b.isFinishing());
    }
}
