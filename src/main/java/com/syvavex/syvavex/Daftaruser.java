/*
 * Runs the sign-in and sign-up screen against Config.urlauth, either with the typed username and
 * password or with a Google account. Every server call is a Reqauthdef task: its mode picks the
 * action, and the reply field pesan picks the next step. That step is storing the returned tokens
 * as an Android account, asking for the password again before registering, registering an unknown
 * Google user, or renewing the session through Reqlogin, which calls back into loginsukses. The
 * Google path runs from the account picker through onActivityResult, getUsername and
 * GetUsernameTask to a googleauth request, leaving mEmail and the static Config.TOKENCLIENT set
 * for later steps.
 */
package com.syvavex.syvavex;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.GooglePlayServicesAvailabilityException;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.android.gms.common.AccountPicker;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.syvavex.pendukung.Config;
import com.syvavex.pendukung.DatabaseHelper;
import com.syvavex.pendukung.Loginstatus;
import com.syvavex.pendukung.Reqlogin;
import com.syvavex.pendukung.Tools;
import com.syvavex.pendukung.Webkonek;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class Daftaruser extends AppCompatActivity implements Loginstatus {
    /**
     * Created once in onCreate and reused; dialogrepass puts a freshly inflated layout into it on
     * each call.
     */
    Dialog dialogrepassword;
    LinearLayout btregister,btlogingplus;
    EditText tuser,tpass,trepass;
    LinearLayout bgprgreslogin;
    /**
     * trepass and these two buttons are bound only inside dialogrepass, so they stay null until
     * the repeat-password dialog has been shown once.
     */
    TextView btbatalrepassword,btprosesregister;

    DatabaseHelper dbh;
    Tools tools;
    Webkonek webkonek;




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tools = new Tools(getBaseContext());
        webkonek = new Webkonek();
        dbh = DatabaseHelper.getInstance(getBaseContext());
        setContentView(R.layout.activity_login);
        getSupportActionBar().hide();
        bgprgreslogin = (LinearLayout)findViewById(R.id.bgprgreslogin);
        tuser = (EditText)findViewById(R.id.t_username);
        tpass = (EditText)findViewById(R.id.t_password);
        // The title feature has to be removed before the dialog gets its content view, which
        // happens later in dialogrepass.
        dialogrepassword = new Dialog(this);
        dialogrepassword.requestWindowFeature(Window.FEATURE_NO_TITLE);
        btregister = (LinearLayout)findViewById(R.id.btregister);
        btregister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a check for empty text is made, with no trimming, so a field holding just
                // spaces still starts a request; the two-argument task runs in the default
                // logindef mode.
                if(!tuser.getText().toString().equals("") && !tpass.getText().toString().equals("")){
                    Reqauthdef reqauth = new Reqauthdef(tuser.getText().toString(),tpass.getText().toString());
                    reqauth.execute("");
                }else{
                    Toast.makeText(getBaseContext(),"Isian kosong",Toast.LENGTH_LONG).show();
                }
            }
        });
        btlogingplus = (LinearLayout)findViewById(R.id.btlogingplus);
        btlogingplus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker's answer comes back through onActivityResult under
                // REQUEST_CODE_PICK_ACCOUNT.
                pickUserAccount();
            }
        });
    }

    @Override
    public void loginsukses(String[] argumen) {
        // Expects exactly the triple built in the ERROR SESSION branch, {"reqauthdef", username,
        // password}, and repeats that default login once Reqlogin reports success; any other shape
        // is ignored.
        if(argumen != null && argumen.length == 3){
            if(argumen[0].equals("reqauthdef")){
                Reqauthdef reqauth = new Reqauthdef(argumen[1],argumen[2]);
                reqauth.execute("");
            }
        }

    }

    @Override
    public void logingagal() {

    }

    /**
     * The overlay is shown only when the register dialog sends its request, but every finished
     * Reqauthdef hides it in onPostExecute.
     */
    private void bukaprogres(){
        bgprgreslogin.setVisibility(LinearLayout.VISIBLE);
    }
    private void tutupprogres(){
        bgprgreslogin.setVisibility(LinearLayout.GONE);
    }

    /**
     * One server request per instance, since an AsyncTask runs only once; chained steps always
     * create a new Reqauthdef.
     */
    private class Reqauthdef extends AsyncTask<String,Boolean,Boolean> {
        /**
         * Overwritten only when the reply parses and has a pesan field, so every failed request
         * keeps this not-connected text.
         */
        String hasil = "ERROR TIDAK TERHUBUNG";
        String mode = "logindef";
        JSONObject datakonten;
        /**
         * Stays empty for plain logins, so the datapost parameter is sent as the text {}.
         */
        JSONObject datapost = new JSONObject();
        String username = "",password = "";

        public Reqauthdef(String user,String pass){
            username = user;
            password = pass;
        }
        /**
         * The modes passed here are registerdef, googleauth and googleregister; datapost carries
         * the register token or the Google client token.
         */
        public Reqauthdef(String mod,String user,String pass,JSONObject dt){
            username = user;
            password = pass;
            mode = mod;
            datapost = dt;
        }
        @Override
        protected Boolean doInBackground(String... strings) {
            String weburl = Config.urlauth;
            Boolean tampil = false;
            try {
                URL urlreq = new URL(weburl);
                // The four fields are added as query parameters on the builder, which
                // webkonek.konek receives together with the URL.
                Uri.Builder builder =
                        new Uri.Builder()
                                .appendQueryParameter("mode",mode)
                                .appendQueryParameter("username",username)
                                .appendQueryParameter("password",password)
                                .appendQueryParameter("datapost",datapost.toString());
                String isi = webkonek.konek(urlreq,builder);
                // A reply that is empty or contains the text Warning or Fatal error is treated as
                // failure without parsing, so tampil stays false.
                if(!isi.contains("Warning") && !isi.contains("Fatal error") && !isi.equals("")){
                    // If the reply is not JSON or has no pesan field, the JSONException leaves
                    // tampil false even though datakonten may already be set.
                    datakonten = new JSONObject(isi);
                    hasil = datakonten.getString("pesan");
                    tampil = true;
                }
            } catch (MalformedURLException e) {

            } catch (JSONException e) {
                e.printStackTrace();
            }
            return tampil;
        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            // Runs for every outcome, so the overlay never stays up after a request.
            tutupprogres();
            if(aBoolean){
                // The three success messages, including the Google one further down, all pass the
                // reply's data object to updateuser, which stores the account and closes the
                // screen.
                if(hasil != null && hasil.equals("LOGIN BERHASIL") && datakonten != null){
                    try {
                        JSONObject data = datakonten.getJSONObject("data");
                        updateuser(data);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }else if(hasil != null && hasil.equals("SUKSES REGISTER") && datakonten != null){
                    try {
                        JSONObject data = datakonten.getJSONObject("data");
                        updateuser(data);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }else if(hasil != null && hasil.equals("TIDAK TERDAFTAR")){
                    try {
                        JSONObject data = datakonten.getJSONObject("data");
                        dialogrepass(data.getString("token"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }else if(hasil != null && hasil.equals("USER GOGLE TIDAK DITEMUKAN")){
                    if(mEmail != null && Config.TOKENCLIENT != null){
                        try {
                            JSONObject data = datakonten.getJSONObject("data");
                            String regtoken = tools.strrev(data.getString("token")) + tools.sha1Hash(data.getString("token") + Config.TOKENCLIENT + mEmail);
                            JSONObject jsdata = new JSONObject();
                            jsdata.put("registertoken",regtoken.toUpperCase());
                            Reqauthdef reqauth = new Reqauthdef("googleregister",mEmail,password,jsdata);
                            reqauth.execute("");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }else if(hasil != null && hasil.equals("SUKSES REGISTER USER GOOGLE")){
                    try {
                        JSONObject data = datakonten.getJSONObject("data");
                        updateuser(data);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }else if(hasil != null && hasil.equals("ERROR SESSION")){
                    if(mode.equals("logindef")){
                        Reqlogin login = new Reqlogin(Daftaruser.this,getBaseContext());
                        login.login(new String[]{"reqauthdef",username,password});
                    }
                }else{
                    Toast.makeText(getBaseContext(),hasil,Toast.LENGTH_LONG).show();
                }
            }else{
                // tampil false means hasil was never replaced, so this always shows the default
                // not-connected text.
                Toast.makeText(getBaseContext(),hasil,Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * token is the one the server sent with TIDAK TERDAFTAR; it only goes into the register token
     * and is never shown.
     */
    private void dialogrepass(final String token){
        View vw = getLayoutInflater().inflate(R.layout.dialog_repassword,null);
        dialogrepassword.setContentView(vw);
        dialogrepassword.show();
        Window window = dialogrepassword.getWindow();
        // Width is the screen width less 30dp converted to pixels. For example, if lebarlayar
        // gives 1080 and DpTopx(30) gives 90, the dialog is 990 wide, with height fitting its
        // content.
        window.setLayout(tools.lebarlayar() - (int) tools.DpTopx(30),ViewGroup.LayoutParams.WRAP_CONTENT);
        trepass = (EditText)vw.findViewById(R.id.t_repassword);
        btbatalrepassword = (TextView)vw.findViewById(R.id.btbatalrepassword);
        btbatalrepassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // hide keeps the dialog object alive for the next call to dialogrepass.
                dialogrepassword.hide();
            }
        });
        btprosesregister = (TextView)vw.findViewById(R.id.btprosesregister);
        btprosesregister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The repeat must be non-empty and equal the main password field exactly as typed.
                if(trepass.getText().toString().equals("")){
                    Toast.makeText(getBaseContext(),"Password salah",Toast.LENGTH_LONG).show();
                }else if(!trepass.getText().toString().equals(tpass.getText().toString())){
                    Toast.makeText(getBaseContext(),"Password tidak sama",Toast.LENGTH_LONG).show();
                }else{
                    dialogrepassword.dismiss();
                    bukaprogres();
                    // Username and password are read again from the fields at this click, so edits
                    // made since the first attempt are used. The register token is tools.sha1Hash
                    // of the server token joined to that username.
                    String tokenregister = tools.sha1Hash(token + tuser.getText().toString());
                    JSONObject datapost = new JSONObject();
                    try {
                        datapost.put("registertoken",tokenregister);
                        Reqauthdef reqauth = new Reqauthdef("registerdef",tuser.getText().toString(),tpass.getText().toString(),datapost);
                        reqauth.execute("");
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // No task was started, so the overlay opened above has to be closed here.
                        tutupprogres();
                    }
                }
            }
        });
    }
    /**
     * Stores the login as the app's own Android account: the account name is data.username, and
     * tokenpublik and tokenrahasia become its user data. Success shows a toast and tells
     * MainActivity.STATUSMEMBER. The screen finishes whether adding succeeds or fails, but a
     * missing key in data throws before finish and leaves the screen open.
     */
    private void updateuser(JSONObject data){
        try {
            if(ActivityCompat.checkSelfPermission(getBaseContext(),android.Manifest.permission.GET_ACCOUNTS) != PackageManager.PERMISSION_GRANTED){

            }
            AccountManager accountManager = AccountManager.get(getBaseContext());
            // Only the first existing account of this type is removed, so at most one is replaced
            // per call.
            Account[] accounts = accountManager.getAccountsByType("com.syvavex.pendukung.Akunuser");
            if(accounts.length > 0){
                // removed before returning, so the same name can be added again just below
                accountManager.removeAccountExplicitly(accounts[0]);
            }
            Bundle extraData = new Bundle();
            extraData.putString("tokenpublik",data.getString("tokenpublik"));
            extraData.putString("tokenrahasia",data.getString("tokenrahasia"));
            Account account = new Account(data.getString("username"),"com.syvavex.pendukung.Akunuser");
            // addAccountExplicitly returns false instead of throwing when the account cannot be
            // added, for example when one with the same name and type already exists.
            boolean success = accountManager.addAccountExplicitly(account,"password",extraData);
            if(success){
                Toast.makeText(getBaseContext(),getResources().getString(R.string.daftarberhasil),Toast.LENGTH_LONG).show();
                MainActivity.STATUSMEMBER.authsukses(new String[0]);
            }else{
                Toast.makeText(getBaseContext(),getResources().getString(R.string.daftargagal),Toast.LENGTH_LONG).show();
            }
            finish();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches the Google account id for mEmail off the main thread and, when one is found, starts
     * the googleauth request.
     */
    public class GetUsernameTask extends AsyncTask<Object, Object, Object> {
        Activity mActivity;
        String mEmail,mScope;

        GetUsernameTask(Activity activity, String name, String scope) {
            this.mActivity = activity;
            this.mScope = scope;
            this.mEmail = name;
        }

        @Override
        protected Object doInBackground(Object... params) {
            try {
                // A null id, from any GoogleAuthException, ends the task silently; a
                // user-recoverable one has already been passed to handleException.
                final String token = fetchId();
                if (token != null) {
                    // AsyncTask.execute has to be called on the main thread, so both the next
                    // request and the derived values are built there.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            JSONObject jsdata = new JSONObject();
                            // Config.TOKENCLIENT is static and is read again in the USER GOGLE
                            // TIDAK DITEMUKAN branch. It is tools.strrev of tools.sha1Hash(token)
                            // followed by tools.sha1Hash(mEmail + token).
                            Config.TOKENCLIENT = tools.strrev(tools.sha1Hash(token)) + tools.sha1Hash(mEmail + token);
                            try {
                                jsdata.put("token",Config.TOKENCLIENT);
                                // The Google password is tools.strrev of the id followed by
                                // tools.sha1Hash of that same value plus mEmail. It becomes
                                // Reqauthdef's password, which is reused if the server asks for a
                                // googleregister.
                                String pass = tools.strrev(token) + tools.sha1Hash(tools.strrev(token) + mEmail);
                                Reqauthdef reqauth = new Reqauthdef("googleauth",mEmail,pass,jsdata);
                                reqauth.execute("");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                    });
                }
            } catch (IOException e) {

            }
            return null;
        }

        /**
         * UserRecoverableAuthException extends GoogleAuthException, so its catch must come first;
         * the recovery result later re-enters getUsername through onActivityResult.
         */
        protected String fetchId() throws IOException {
            String token = null;
            try {
                token = GoogleAuthUtil.getAccountId(getBaseContext(), mEmail);
            } catch (UserRecoverableAuthException userRecoverableException) {
                ((Daftaruser) mActivity).handleException(userRecoverableException);
            } catch (GoogleAuthException fatalException) {
                // Some other type of unrecoverable exception has occurred.
            }
            return token;
        }
    }
    public void handleException(final Exception e) {
        // Because this call comes from the AsyncTask, we must ensure that the following
        // code instead executes on the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // GooglePlayServicesAvailabilityException extends UserRecoverableAuthException, so
                // it has to be tested first or it would take the intent branch instead of getting
                // the error dialog.
                if (e instanceof GooglePlayServicesAvailabilityException) {
                    // The Google Play services APK is old, disabled, or not present.
                    // Show a dialog created by Google Play services that allows
                    // the user to update the APK
                    int statusCode = ((GooglePlayServicesAvailabilityException)e)
                            .getConnectionStatusCode();
                    Dialog dialog = GooglePlayServicesUtil.getErrorDialog(statusCode,Daftaruser.this, REQUEST_CODE_RECOVER_FROM_PLAY_SERVICES_ERROR);
                    dialog.show();
                } else if (e instanceof UserRecoverableAuthException) {
                    // Unable to authenticate, such as when the user has not yet granted
                    // the app access to the account, but the user can fix this.
                    // Forward the user to an activity in Google Play services.
                    Intent intent = ((UserRecoverableAuthException)e).getIntent();
                    // A RESULT_OK under this request code makes onActivityResult run getUsername
                    // again with the same mEmail.
                    startActivityForResult(intent,REQUEST_CODE_RECOVER_FROM_PLAY_SERVICES_ERROR);
                }
            }
        });
    };
    /**
     * These codes tell onActivityResult whether a result comes from the account picker or from the
     * Play services recovery screens.
     */
    static final int REQUEST_CODE_PICK_ACCOUNT = 2000;
    static final int REQUEST_CODE_RECOVER_FROM_PLAY_SERVICES_ERROR = 2001;


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A picked account is stored in mEmail before the lookup starts; a cancel shows a short
        // toast, and other result codes are ignored.
        if(requestCode == REQUEST_CODE_PICK_ACCOUNT){
            if(resultCode == RESULT_OK){
                mEmail = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
                getUsername();
            }else if(resultCode == RESULT_CANCELED){
                Toast.makeText(this,"PICK",Toast.LENGTH_SHORT).show();
            }
        }else if(requestCode == REQUEST_CODE_RECOVER_FROM_PLAY_SERVICES_ERROR && resultCode == RESULT_OK){
            getUsername();
        }
    }
    private static final String SCOPE = "oauth2:https://www.googleapis.com/auth/userinfo.profile";
    /**
     * Set only from the picker's result and kept for the activity's lifetime; read by getUsername,
     * GetUsernameTask and the Google register branch.
     */
    String mEmail;
    private void pickUserAccount(){
        String[] accountTypes = new String[] { "com.google" };
        // Only accounts of type com.google are offered; with alwaysPromptForAccount false, the
        // picker may skip asking when there is a single choice.
        Intent intent = AccountPicker.newChooseAccountIntent(null,null,accountTypes,false,null,null,null,null);
        startActivityForResult(intent,REQUEST_CODE_PICK_ACCOUNT);
    }
    private void getUsername(){
        // Does nothing until an account has been picked, and checks the network with
        // tools.lihatkoneksi before starting the task.
        if (mEmail != null) {
            if (tools.lihatkoneksi()) {
                new GetUsernameTask(Daftaruser.this, mEmail, SCOPE).execute();
            } else {
                Toast.makeText(this,"NOT ONLINE", Toast.LENGTH_LONG).show();
            }
        }
    }
}
