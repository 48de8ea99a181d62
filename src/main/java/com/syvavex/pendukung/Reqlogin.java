/*
 * Runs a two-step login against a web service. login picks a mode: "1" when an account of the
 * app's type exists, taking the client token from its stored user data, or "0" with a freshly
 * generated client token saved to settings. reqToken then sends the mode and client token and
 * reads back a message and data. passToken sends a login token derived from that data and reports
 * success or failure to the Loginstatus callback. The static mode and Config.TOKENCLIENT carry
 * state from one step to the next.
 */
package com.syvavex.pendukung;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v4.app.ActivityCompat;

import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("all")
public class Reqlogin {
    /**
     * Receives exactly one callback per run, loginsukses or logingagal, except on the paths that
     * return early without one.
     */
    Loginstatus loginstatus;
    Context context;
    Tools tools;
    DatabaseHelper dbh;

    String username ="";
    Webkonek webkonek;
    /**
     * Caller-supplied messages, kept until passToken succeeds and then handed to loginsukses
     * unchanged.
     */
    String[] pesan;

    /**
     * Static, so it is shared by every Reqlogin instance and read later on the background thread
     * of reqToken.
     */
    static String mode ="0";

    public Reqlogin(Loginstatus r,Context ct){
        loginstatus = r;
        context  = ct;
        tools = new Tools(context);
        dbh = DatabaseHelper.getInstance(context);
        webkonek = new Webkonek();
    }

    public void login(String[] ps){
        pesan = ps;
        AccountManager accMgr = AccountManager.get(context);
        if (ActivityCompat.checkSelfPermission(context,"android.permission.GET_ACCOUNTS")
                != PackageManager.PERMISSION_GRANTED) {}
        Account[]accounts = accMgr.getAccountsByType("com.syvavex.pendukung.Akunuser");
        String tokenpublik="";

        // Only the first account of the type is used, even if several exist.
        if (accounts.length>0){
            mode ="1";
            tokenpublik =accMgr.getUserData(accounts[0], "tokenpublik");
            username = accounts[0].name;
            Config.TOKENCLIENT = tokenpublik;
        }else{
            mode ="0";
            String token = tools.tokenclient();
            boolean hs = dbh.ubahSetting("tokenclient",token);
            // If the new token cannot be stored, login stops with no request and no callback.
            if (!hs){ return;}
            Config.TOKENCLIENT = token;
        }

        // The constructor argument is stored, but doInBackground reads Config.TOKENCLIENT, which
        // holds the same value at this point.
        reqToken req = new reqToken(Config.TOKENCLIENT);
        req.execute("");
    }

    public class reqToken extends AsyncTask<String,Boolean,Boolean> {
        /**
         * The default "ERROR" falls through to logingagal unless the server replies with a
         * recognised message. This field hides the outer String[] pesan inside reqToken.
         */
        String pesan;
        String tokenclient;
        String datahasil;
        public reqToken(String t){
            pesan ="ERROR";
            datahasil ="";
            tokenclient = t;
        }
        @Override
        protected void onPreExecute() {

        }

        @Override
        protected Boolean doInBackground(String... params) {
            String weburl = Config.urlreqtoken;

            Boolean hasil=false;
            try {
                URL url = new URL(weburl);
                Uri.Builder builder = new Uri.Builder()
                        .appendQueryParameter("mode",mode)
                        .appendQueryParameter("tokenclient",Config.TOKENCLIENT);

                String result = webkonek.konek(url,builder);
                
                // Replies containing PHP-style error text, or empty replies, count as failures
                // before any JSON parsing is tried.
                if((result.contains("Warning"))||(result.contains("Fatal error"))||(result.equals(""))){
                    return false;
                }

                JSONObject reader = new JSONObject(result);
                pesan  = reader.getString("pesan");
                datahasil = reader.getString("data");
                hasil =true;
            } catch (MalformedURLException e) {
                // hasil stays false: onPostExecute reports the failure, once, on the main thread
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return hasil;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (result){
                if ((pesan!=null)&&(pesan.equals("TOKEN"))){
                    String tokenrahasia = datahasil;
                    String tokenlogin="";
                    if(mode.equals("0")){
                        // The server data is appended to the sha1Hash of itself joined with the
                        // reversed client token. The whole string is then upper-cased.
                        tokenlogin = (tools.sha1Hash(tokenrahasia+tools.strrev(Config.TOKENCLIENT))+tokenrahasia).toUpperCase();

                    }else if (mode.equals("1")){
                        if (ActivityCompat.checkSelfPermission(context,"android.permission.GET_ACCOUNTS")
                                != PackageManager.PERMISSION_GRANTED) {}
                        AccountManager accMgr = AccountManager.get(context);
                        Account[]accounts = accMgr.getAccountsByType("com.syvavex.pendukung.Akunuser");
                        String privatetoken="";
                        if (accounts.length>0){
                            privatetoken = accMgr.getUserData(accounts[0], "tokenrahasia");
                            // The stored secret token is hashed with the reversed client token
                            // instead, and the server data is appended. The combined string is
                            // reversed as a whole before upper-casing. If no account is found,
                            // tokenlogin stays empty and is still sent.
                            tokenlogin = tools.strrev(tools.sha1Hash(privatetoken+tools.strrev(Config.TOKENCLIENT))+tokenrahasia).toUpperCase();
                        }
                    }

                    passToken passt = new passToken();
                    passt.execute(tokenlogin);
                }else if((pesan!=null)&&(pesan.equals("TIDAK TERDAFTAR"))){
                    // unregistered: drop the stored account and retry with a fresh client token
                    if (ActivityCompat.checkSelfPermission(context,"android.permission.GET_ACCOUNTS")
                            != PackageManager.PERMISSION_GRANTED) {}
                    AccountManager accMgr = AccountManager.get(context);
                    Account[]accounts = accMgr.getAccountsByType("com.syvavex.pendukung.Akunuser");
                    if (accounts.length>0){
                        accMgr.removeAccount(accounts[0],null,null);
                    }
                    // Setting mode back to "0" makes the retry request a new registration instead
                    // of an account login. Repeated "TIDAK TERDAFTAR" replies would repeat this
                    // cycle.
                    mode = "0";
                    String token = tools.tokenclient();
                    boolean hs = dbh.ubahSetting("tokenclient",token);
                    if (hs){
                        Config.TOKENCLIENT = token;
                        reqToken req = new reqToken(Config.TOKENCLIENT);
                        req.execute("");
                    }
                }else{
                    loginstatus.logingagal();
                }
            }else{
                loginstatus.logingagal();
            }
        }
    }

    private class passToken extends AsyncTask<String,Boolean,Boolean> {
        @Override
        protected void onPreExecute() {

        }

        /**
         * Any status other than "online", including a missing or mistyped field, yields false.
         */
        protected Boolean doInBackground(String... params) {
            String weburl = Config.urlpasstoken;
            String tokenlogin = params[0];
            String hasil="";
            Boolean status;

            try {
                URL url = new URL(weburl);
                Uri.Builder builder = new Uri.Builder()
                        .appendQueryParameter("tokenlogin",tokenlogin);

                String result =webkonek.konek(url,builder);

                if((result.contains("Warning"))||(result.contains("Fatal error"))||(result.equals(""))){
                    return (false);
                }

                JSONObject reader = new JSONObject(result);
                hasil = reader.getString("status");

                if (hasil.equals("online")){
                    status=true;
                }else{
                    status=false;
                }

            } catch (MalformedURLException e) {
                e.printStackTrace();
                status=false;
            } catch (JSONException e) {
                e.printStackTrace();
                status=false;
            }

            return status;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (result){
                // This is the outer Reqlogin.pesan array set by login, because passToken declares
                // no field of that name.
                loginstatus.loginsukses(pesan);
            }else{
                loginstatus.logingagal();
            }
        }
    }

}
