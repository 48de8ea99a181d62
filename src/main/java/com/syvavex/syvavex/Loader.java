/*
 * Startup screen that loads stored preferences into Dataset, then asks the server for its status
 * before opening MainActivity. Missing settings are written with defaults, present ones are parsed
 * into the static fields, and the follow and count state is reset. The status check runs as a
 * background task. A SUKSES reply finishes this screen and starts MainActivity. ERROR SESSION
 * starts a login through Reqlogin, after which loginsukses re-runs the check. A failed request
 * turns the status text into a tap-to-retry control.
 */
package com.syvavex.syvavex;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.syvavex.pendukung.Config;
import com.syvavex.pendukung.DatabaseHelper;
import com.syvavex.pendukung.Dataset;
import com.syvavex.pendukung.Loginstatus;
import com.syvavex.pendukung.Reqlogin;
import com.syvavex.pendukung.Tools;
import com.syvavex.pendukung.Webkonek;

import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class Loader extends AppCompatActivity implements Loginstatus {

    Webkonek webkonek;
    Tools tools;
    TextView tketerangan;
    DatabaseHelper dbh;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A window feature must be requested before setContentView, otherwise the framework
        // throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_loader);
        getSupportActionBar().hide();

        tketerangan=(TextView)findViewById(R.id.tketerangan);

        tools               = new Tools(getBaseContext());
        webkonek            = new Webkonek();
        dbh                 = DatabaseHelper.getInstance(getBaseContext());

        // The versionName from the package manager goes into Dataset.VERSIAPP. If the lookup
        // fails, the default of "0" stays.
        PackageInfo pInfo = null;
        try {
            pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            Dataset.VERSIAPP=pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        Boolean deleteuser=false;
        if(deleteuser){
            if (ActivityCompat.checkSelfPermission(getBaseContext(), android.Manifest.permission.GET_ACCOUNTS) != PackageManager.PERMISSION_GRANTED) {

            }
            AccountManager accMgr = AccountManager.get(getBaseContext());
            Account[] accounts = accMgr.getAccountsByType("com.syvavex.pendukung.Akunuser");
            if(accounts.length>0) {
                accMgr.removeAccount(accounts[0], null, null);
            }
        }

        // getsetting returns NONE for a missing key, so the first launch stores the default
        // location. Dataset.LOKASIAWAL already holds the same point, so nothing is assigned in
        // that branch.
        if(dbh.getsetting("lokasiawal").equals("NONE")) {
            dbh.ubahSetting("lokasiawal", "-6.8090734,110.8451524");
        }else{
            // Stored as lat,lng. For example, "1.5,2.5" splits into two parts and becomes
            // LatLng(1.5, 2.5). A value that does not split into exactly two parts is ignored and
            // the default is kept.
            String arrlokasi[]=dbh.getsetting("lokasiawal").split(",");
            if(arrlokasi.length==2){
                Dataset.LOKASIAWAL=new LatLng(Double.parseDouble(arrlokasi[0]),Double.parseDouble(arrlokasi[1]));
            }
        }
        if(dbh.getsetting("modemap").equals("NONE")){
            dbh.ubahSetting("modemap","0");
            Dataset.MODEMAP=0;
        }else{
            // The stored text is expected to be an integer string, as written by ubahSetting
            // above.
            Dataset.MODEMAP=Integer.parseInt(dbh.getsetting("modemap"));
        }
        if(dbh.getsetting("modetitik").equals("NONE")){
            dbh.ubahSetting("modetitik","0");
            Dataset.MODETITIK=0;
        }else{
            Dataset.MODETITIK=Integer.parseInt(dbh.getsetting("modetitik"));
        }
        // Follow mode and counting state are not persisted, so every launch restarts them at off
        // and 0.
        Dataset.MODEIKUTI=false;
        Dataset.STATUSHITUNG=0;
        Dataset.STATUSIKUTI=false;


        getServerstatus getserver=new getServerstatus();
        getserver.execute("");
    }

    /**
     * Runs the status request off the UI thread. hasil is written in doInBackground and read in
     * onPostExecute, which AsyncTask runs afterwards on the UI thread.
     */
    private class getServerstatus extends AsyncTask<String, Boolean, Boolean> {
        String hasil;
        public getServerstatus(){
        }

        @Override
        protected Boolean doInBackground(String... urls) {
            Boolean berhasil;
            String weburl = Config.urlreqserver;
            try {
                URL url = new URL(weburl);

                String result=webkonek.konek(url);
                // An empty body, or one containing Warning or Fatal error, counts as failure so
                // that such text is never passed to JSONObject. Otherwise the pesan field becomes
                // hasil.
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
            // A successful request whose pesan is neither SUKSES nor ERROR SESSION leaves the
            // screen as it is.
            if (result) {
                if(hasil!=null && hasil.equals("SUKSES")){
                    // Finishing keeps the loader out of the back stack, so leaving MainActivity
                    // does not return here.
                    finish();

                    Intent intent = new Intent(getBaseContext(), MainActivity.class);
                    startActivity(intent);
                }else if(hasil!=null && hasil.equals("ERROR SESSION")){
                    Reqlogin login=new Reqlogin(Loader.this, getBaseContext());
                    // The serverstatus tag is what loginsukses matches to run the status check
                    // again after login.
                    String aray[]={"serverstatus"};
                    login.login(aray);
                }
            } else {
                tketerangan.setText(getResources().getString(R.string.errorserver));
                // The listener removes itself first, so repeated taps start only one retry. A
                // failed retry installs it again.
                tketerangan.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        tketerangan.setOnClickListener(null);
                        getServerstatus getserver=new getServerstatus();
                        getserver.execute("");
                    }
                });
            }
        }
    }

    @Override
    public void loginsukses(String[] hasil) {
        if(hasil!=null && hasil.length>0) {
            if (hasil[0].equals("serverstatus")) {
                getServerstatus getserver=new getServerstatus();
                getserver.execute("");
            }
        }
    }

    @Override
    public void logingagal() {

    }
}
