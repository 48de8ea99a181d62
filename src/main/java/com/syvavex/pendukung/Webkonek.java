/*
 * Sends a POST to a URL and returns the reply body decoded as UTF-8, or "" when an I/O or URI
 * error occurs. Fields given in a Uri.Builder go in the body as a form-encoded query. One static
 * CookieManager adds its stored cookies to each request and takes the headers of each successful
 * reply, so every instance shares one session.
 */
package com.syvavex.pendukung;

import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.CookieManager;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Posts a request to the server and returns the reply body as text, or "" when the server can't
 * be reached. The session cookie is shared by every Webkonek, so a login made on one screen holds
 * for the others.
 */
public class Webkonek {
    /**
     * Static, so a cookie stored by one Webkonek is sent by every later one, whichever screen made
     * it.
     */
    static final CookieManager cookie = new CookieManager();

    public Webkonek(){
    }

    public String konek(URL url){
        // With no builder the POST is sent with no body and no Content-Type.
        return konek(url, null);
    }

    public String konek(URL url, Uri.Builder builder){
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection)url.openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            conn.setRequestMethod("POST");
            // Cookie headers have to be added before getOutputStream or getInputStream opens the
            // connection, because request properties can't be changed after that.
            for(Map.Entry<String, List<String>> kue : cookie.get(url.toURI(), new HashMap<String, List<String>>()).entrySet()){
                for(String isi : kue.getValue()){
                    conn.addRequestProperty(kue.getKey(), isi);
                }
            }
            if(builder!=null){
                String query = builder.build().getEncodedQuery();
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                OutputStream os = conn.getOutputStream();
                // A builder with no parameters gives a null query, which is sent as an empty body.
                os.write((query==null ? "" : query).getBytes("UTF-8"));
                os.close();
            }
            // An HTTP error status makes getInputStream throw an IOException, so the caller gets
            // "" just as if the server were unreachable.
            InputStream is = conn.getInputStream();
            // Reply cookies are stored only once the status has been read without an error.
            cookie.put(url.toURI(), conn.getHeaderFields());
            ByteArrayOutputStream hasil = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            // read returns -1 at the end of the stream, and with a 4096-byte buffer it doesn't
            // return 0.
            while((n = is.read(buf))>0){
                hasil.write(buf, 0, n);
            }
            is.close();
            return hasil.toString("UTF-8");
        } catch (IOException | java.net.URISyntaxException e) {
            return "";
        } finally {
            if(conn!=null){
                conn.disconnect();
            }
        }
    }
}
