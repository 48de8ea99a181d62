/*
 * Edit screen for a map's nama, keterangan and share flag, prefilled from the launching intent's
 * extras along with the idpeta that identifies the record. Saving requires both texts to be
 * non-empty, shows a full-screen progress box and posts the values to the update endpoint on a
 * background task. On SUKSES it asks Folderlokasi.statusreload to update and shows a toast. On
 * ERROR SESSION it logs in through Reqlogin, and loginsukses then replays the update with the same
 * values.
 */
package com.syvavex.syvavex;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.syvavex.pendukung.Config;
import com.syvavex.pendukung.Loginstatus;
import com.syvavex.pendukung.Reqlogin;
import com.syvavex.pendukung.Tools;
import com.syvavex.pendukung.Webkonek;

import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class Pengaturan extends AppCompatActivity implements Loginstatus{

    LinearLayout btback,btsimpan,boxprogresfull;
    EditText namapeta,ketpeta;
    CheckBox cbshare;
    /**
     * Identifies the record to update. It is replaced by the idpeta extra in onCreate and sent
     * with every update, including replayed ones.
     */
    String IDPETA="0";
    Webkonek webkonek;
    Tools tools;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pengaturan);
        getSupportActionBar().hide();

        webkonek=new Webkonek();
        tools=new Tools(getBaseContext());

        boxprogresfull      =(LinearLayout)findViewById(R.id.bgprgreslogin);
        cbshare             =(CheckBox)findViewById(R.id.cbsare);
        namapeta            =(EditText)findViewById(R.id.namapeta);
        ketpeta             =(EditText)findViewById(R.id.keteranganpeta);

        btback=(LinearLayout)findViewById(R.id.btback);
        btback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        Intent intent           =getIntent();
        String nama             =intent.getStringExtra("nama");
        String keterangan       =intent.getStringExtra("keterangan");
        String status_share     =intent.getStringExtra("status_share");
        IDPETA                  =intent.getStringExtra("idpeta");

        namapeta.setText(nama);
        ketpeta.setText(keterangan);
        // The share box is checked only when status_share is exactly "1". Any other value leaves
        // it unchecked.
        cbshare.setChecked(false);
        if(status_share.equals("1")) {
            cbshare.setChecked(true);
        }

        btsimpan=(LinearLayout)findViewById(R.id.btsimpan);
        btsimpan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String nm=namapeta.getText().toString();
                String ket=ketpeta.getText().toString();

                // The checkbox state becomes the string "1" or "0", sent as statusshare.
                String st="0";
                if(cbshare.isChecked()){
                    st="1";
                }
                // Only the empty string is rejected, so a name of a single space still saves. A
                // rejected save shows a toast and opens no loader.
                if (!nm.equals("") && !ket.equals("")) {
                    bukaloader();
                    updatePeta updatepeta=new updatePeta(nm,ket,st);
                    updatepeta.execute("");
                }else{
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.tidakadaisian), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Shows the progress overlay. tutuploader hides it once the task finishes, whatever the
     * outcome.
     */
    protected void bukaloader() {
        boxprogresfull.setVisibility(View.VISIBLE);
    }

    protected void tutuploader() {
        boxprogresfull.setVisibility(View.GONE);
    }

    private class updatePeta extends AsyncTask<String, Boolean, Boolean> {
        /**
         * These fields shadow the activity's EditText fields of the same names. Inside the task,
         * namapeta is the string captured at creation, so a replay after login sends what was
         * typed, not the current field contents.
         */
        String namapeta,keteranganpeta,statusshare,hasil;
        public updatePeta(String nm,String kt,String st){
            this.namapeta=nm;
            this.keteranganpeta=kt;
            this.statusshare=st;
        }
        @Override
        protected Boolean doInBackground(String... urls) {
            Boolean berhasil;

            String weburl = Config.urlrequpdatepeta;
            try {
                URL url = new URL(weburl);
                // The values go to webkonek as query parameters on a Uri.Builder, alongside the
                // URL. IDPETA is read from the activity when the task runs, not captured in the
                // constructor.
                Uri.Builder builder = new Uri.Builder()
                        .appendQueryParameter("nama", namapeta)
                        .appendQueryParameter("keterangan", keteranganpeta)
                        .appendQueryParameter("statusshare", statusshare)
                        .appendQueryParameter("idpeta", IDPETA);

                String result=webkonek.konek(url,builder);
                // Same guard as the status check: an empty body or error text counts as failure
                // before JSON parsing, otherwise pesan becomes hasil.
                if(result.contains("Warning") || result.contains("Fatal error") || result.equals("")) {
                    berhasil = false;
                }else {
                    JSONObject jobj=new JSONObject(result);
                    hasil = jobj.getString("pesan");
                    berhasil = true;
                }
            }catch (MalformedURLException e) {
                berhasil=false;
            } catch (JSONException e) {
                berhasil=false;
                e.printStackTrace();
            }
            return berhasil;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // The overlay is hidden before branching, so it closes on every outcome, including the
            // login path.
            tutuploader();
            if (result) {
                if(hasil!=null && hasil.equals("SUKSES")){
                    // Asks the static Folderlokasi.statusreload to update its data before
                    // confirming with a toast.
                    Folderlokasi.statusreload.updatedata();
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.simpanberhasil), Toast.LENGTH_SHORT).show();
                }else if(hasil!=null && hasil.equals("ERROR SESSION")){
                    Reqlogin login=new Reqlogin(Pengaturan.this, getBaseContext());
                    // The tag plus the three values form a 4-element array. loginsukses checks
                    // both the tag and the length before replaying.
                    String aray[]={"requpdatepeta",namapeta,keteranganpeta,statusshare};
                    login.login(aray);
                }
            } else {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.errorserver), Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void loginsukses(String[] hasil) {
        // Example: receiving {"requpdatepeta", name, note, "1"} reopens the overlay and starts a
        // new updatePeta with name, note and "1".
        if(hasil!=null && hasil[0].equals("requpdatepeta") && hasil.length==4) {
            bukaloader();
            updatePeta updatepeta=new updatePeta(hasil[1],hasil[2],hasil[3]);
            updatepeta.execute("");
        }
    }

    @Override
    public void logingagal() {

    }
}
