package com.syvavex.pendukung;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.List;

/**
 * Helpers shared by the screens: tokens and hashes, dates, screen sizes, marker icons, the area of
 * a polygon on the earth and the network state.
 */
public class Tools {
    Context context;

    private static final double JARIJARIBUMI = 6371009;

    public Tools(Context ct){
        context = ct;
    }

    public String tokenclient(){
        byte[] acak = new byte[20];
        new SecureRandom().nextBytes(acak);
        return hex(acak);
    }

    public String sha1Hash(String teks){
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-1");
            return hex(md.digest(teks.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private String hex(byte[] data){
        StringBuilder sb = new StringBuilder();
        for(byte b : data){
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    public String strrev(String teks){
        return new StringBuilder(teks).reverse().toString();
    }

    /**
     * "2017-05-21 14:03:09" becomes day, month and year joined by pemisah, then the time: jumlah
     * is how many of the six fields are shown (6 gives "21-05-2017 14:03:09"). Text in another
     * form is returned as it is.
     */
    public String ftanggal(String tanggal, int jumlah, String pemisah){
        String[] bagian = tanggal.split("[- :]");
        if(bagian.length!=6){
            return tanggal;
        }
        String[] urut = {bagian[2],bagian[1],bagian[0],bagian[3],bagian[4],bagian[5]};
        StringBuilder hasil = new StringBuilder();
        for(int i = 0;i<jumlah&&i<6;i++){
            if(i>0){
                hasil.append(i<3 ? pemisah : (i==3 ? " " : ":"));
            }
            hasil.append(urut[i]);
        }
        return hasil.toString();
    }

    public int lebarlayar(){
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public float DpTopx(float dp){
        return dp * context.getResources().getDisplayMetrics().density;
    }

    public Bitmap drawStringonBitmap(Bitmap src, String teks, Point lokasi, int ukuran){
        Bitmap hasil = src.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(hasil);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        paint.setTextSize(ukuran);
        canvas.drawText(teks, lokasi.x, lokasi.y, paint);
        return hasil;
    }

    /**
     * Area in square metres of the polygon through the points, on a sphere of the earth's mean
     * radius; the order of the points gives the outline, and its direction does not matter.
     */
    public Double hitungLuas(List<Location> titik){
        double jumlah = 0;
        int n = titik.size();
        for(int i = 0;i<n;i++){
            Location a = titik.get(i);
            Location b = titik.get((i+1)%n);
            double dlng = Math.toRadians(b.getLongitude()-a.getLongitude());
            if(dlng>Math.PI){ dlng -= 2*Math.PI; }
            if(dlng<-Math.PI){ dlng += 2*Math.PI; }
            jumlah += dlng*(2+Math.sin(Math.toRadians(a.getLatitude()))+Math.sin(Math.toRadians(b.getLatitude())));
        }
        return Math.abs(jumlah*JARIJARIBUMI*JARIJARIBUMI/2);
    }

    public boolean lihatkoneksi(){
        ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info!=null && info.isConnected();
    }
}
