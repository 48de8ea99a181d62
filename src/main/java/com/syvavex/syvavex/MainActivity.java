/*
 * Lets the user mark numbered flag markers on a Google map, measures the area, length or perimeter
 * they outline, and saves or reopens marker sets through a web service. A location permission
 * grant in onRequestPermissionsResult loads the map and connects the location client. onConnected
 * then starts location updates, which feed onLocationChanged to track the user and, in follow
 * mode, drop markers while walking. DATATITIK is the ordered marker list that every measuring
 * method reads. Dataset.STATUSHITUNG records the active measurement, so adding, dragging or
 * deleting a marker redraws it. Saving and opening run in the simpanPeta and bukaPeta AsyncTasks;
 * an "ERROR SESSION" reply goes to Reqlogin as a tagged request that loginsukses later replays.
 */
package com.syvavex.syvavex;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.VisibleRegion;
import com.syvavex.etc.Imagecache;
import com.syvavex.pendukung.Authstatus;
import com.syvavex.pendukung.Btlistener;
import com.syvavex.pendukung.Config;
import com.syvavex.pendukung.DatabaseHelper;
import com.syvavex.pendukung.Dataset;
import com.syvavex.pendukung.Loginstatus;
import com.syvavex.pendukung.Reqlogin;
import com.syvavex.pendukung.Tools;
import com.syvavex.pendukung.Webkonek;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reqlogin is given this activity directly and reports back through the Loginstatus methods. The
 * static STATUSMEMBER and btlistener fields expose the same instance as Authstatus and Btlistener
 * to other code.
 */
public class MainActivity extends FragmentActivity implements Authstatus, OnMapReadyCallback,LocationListener,
        GoogleApiClient.OnConnectionFailedListener,
        GoogleApiClient.ConnectionCallbacks,Loginstatus,Btlistener {

    /**
     * Both button boxes are placed by margins, and every use casts their layout params to
     * RelativeLayout.LayoutParams, so their parent must stay a RelativeLayout.
     */
    private LinearLayout boxtombolpindah; //box tombol mindahkan marker
    private LinearLayout boxtombolmarker; //box tombol hapus marker
    /**
     * Progress overlay. bukaloader shows it before a save, and each AsyncTask's onPostExecute
     * hides it whatever the result.
     */
    private LinearLayout bgprogresmain;
    private LinearLayout btmodepeta;
    private LinearLayout btlokasiku;
    private LinearLayout btmodetitik;
    private LinearLayout btikuti;
    private LinearLayout bttandai;
    private LinearLayout btluas;
    private LinearLayout btpanjang;
    private LinearLayout btkeliling;
    private LinearLayout bthapus;
    /**
     * Result panel and its text. Every measuring method hides it first and shows it again only
     * after a successful calculation.
     */
    private LinearLayout boxhasil;
    private TextView thasil;
    private LinearLayout tombolpindah;
    private LinearLayout tombolhapusmarker; //tombol hapus marker
    private LinearLayout tombolhapustombol; //tombol batal
    private LinearLayout btmenu;

    private Tools tools;
    private DatabaseHelper dbh;
    private Webkonek webkonek;

    /**
     * All three dialogs are built once in onCreate and reused. Their EditText fields are captured
     * as finals by the click listeners.
     */
    private Dialog dialogkoordinat;
    private Dialog dialogmenuanggota;
    private Dialog dialognamapeta;

    /**
     * Stays null until onMapReady, which runs only after the startup location permission is
     * granted. The map buttons check it before acting.
     */
    private GoogleMap mMap;
    private GoogleApiClient mGoogleApiClient;
    /**
     * Request codes that onRequestPermissionsResult uses to choose the follow-up: load the map,
     * center on the user, toggle follow mode, or open the account menu.
     */
    private Integer REQUEST_LOKASI = 1000;
    private Integer REQUEST_LOKASI_SAYA = 1001;
    private Integer REQUEST_LOKASI_LANGKAH = 1002;
    private Integer REQUEST_ACCOUNT = 1003;

    /**
     * LOKASISAYA holds the latest position from onLocationChanged and is null until the first
     * update after the map is ready. MARKERKLIK is the marker selected for moving or deleting, and
     * is null when none is selected.
     */
    private LatLng LOKASISAYA = null;
    private Marker MARKERLOKASISAYA = null;
    private Marker MARKERKLIK = null;

    private LocationRequest mLocationRequest;
    /**
     * Interval in milliseconds passed to LocationRequest.setInterval in onConnected.
     */
    private Integer LAMAWAKTU = 2000;
    Imagecache imagecache;

    /**
     * Creation order of the markers is also the vertex order for every polygon, line and distance
     * sum. Each marker icon shows its index plus one.
     */
    private ArrayList<Marker> DATATITIK = new ArrayList<Marker>();
    /**
     * Shapes drawn from DATATITIK are kept here so the next redraw, or clearlayar, can remove them
     * from the map first.
     */
    private ArrayList<Polygon> DATAPOLYGON = new ArrayList<Polygon>();
    private ArrayList<Polyline> DATAGARIS = new ArrayList<Polyline>();

    /**
     * Drag offsets recorded on ACTION_DOWN. mcurx and mcury hold the distance from the finger to
     * the marker's screen point; the other two pairs hold the distance from the finger to each
     * button box's margins.
     */
    private int mcurx = 0;
    private int mcury = 0;

    private int buttx = 0;
    private int butty = 0;

    private int buthx = 0;
    private int buthy = 0;

    /**
     * Location where follow mode last dropped a marker; the next drop is measured from it. Setting
     * it to null makes the next update drop a marker at once.
     */
    private Location BATASLOKASI = null;


    /**
     * Camera zoom, kept current by the camera change listener. It is used for pindahkamera calls
     * and for the meters-per-pixel estimate in follow mode.
     */
    private float ZOOM = 15;
    private Boolean STATUSEDIT = false;
    /**
     * Id of the saved map on screen, 0 when none. It is sent as idpeta on save. When it is above 0
     * and no measurement is selected, marker edits refresh the hitungsemua summary.
     */
    private Integer IDPETABUKA = 0;
    /**
     * Prefill the name dialog and head the summary; an empty value leaves its line out of the
     * summary.
     */
    String NAMAPETA = "";
    String KETERANGANPETA = "";

    /**
     * Static references to the live activity, assigned in onCreate.
     */
    public static Authstatus STATUSMEMBER;
    public static Btlistener btlistener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Loads the banner into adView. Requests from the devices listed with addTestDevice are
        // served as test ads.
        MobileAds.initialize(getApplicationContext(), "ca-app-pub-0000000000000000~0000000000");
        AdView mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("6EC44D37E59C504E2A42D57F6BDE05D4")
                .addTestDevice("92FF398A0DA93427675479BF3CE5DE80")
                .build();
        mAdView.loadAd(adRequest);

        // One DatabaseHelper instance comes from getInstance. webkonek is shared by both
        // AsyncTasks.
        dbh = DatabaseHelper.getInstance(getBaseContext());
        tools = new Tools(getBaseContext());
        webkonek = new Webkonek();
        btlistener = this;

        STATUSMEMBER = this;

        bgprogresmain = (LinearLayout)findViewById(R.id.bgprogresmain);
        btmodepeta = (LinearLayout)findViewById(R.id.btmodepeta);
        btlokasiku = (LinearLayout)findViewById(R.id.btlokasiku);
        btmodetitik = (LinearLayout)findViewById(R.id.btmodetitik);
        btikuti = (LinearLayout)findViewById(R.id.btikuti);
        // Follow button starts with the off image; the REQUEST_LOKASI_LANGKAH branch swaps it
        // whenever follow mode is toggled.
        btikuti.setBackgroundResource(R.drawable.bt_ikuti);
        btmenu = (LinearLayout)findViewById(R.id.btmenu);
        bttandai = (LinearLayout)findViewById(R.id.bttandai);
        btluas = (LinearLayout)findViewById(R.id.btluas);
        btpanjang = (LinearLayout)findViewById(R.id.btpanjang);
        btkeliling = (LinearLayout)findViewById(R.id.btkeliling);
        bthapus = (LinearLayout)findViewById(R.id.bthapus);

        boxhasil = (LinearLayout)findViewById(R.id.boxhasil);
        thasil = (TextView)findViewById(R.id.thasil);
        thasil.setText("");
        tombolpindah=(LinearLayout)findViewById(R.id.tombolpindah);
        boxtombolmarker = (LinearLayout)findViewById(R.id.boxtombolmarker);
        boxtombolpindah=(LinearLayout)findViewById(R.id.boxtombolpindah);
        tombolhapusmarker = (LinearLayout)findViewById(R.id.tombolhapusmarker);
        tombolhapustombol=(LinearLayout)findViewById(R.id.tombolhapustombol);

        //Dialog Input Koordinat
        dialogkoordinat = new Dialog(this);
        // Coordinate dialog for manual mode (MODETITIK 2). btproses passes the two raw strings to
        // buattitik, which parses them and dismisses the dialog only when a marker was added.
        dialogkoordinat.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater inflater = this.getLayoutInflater();
        View vkoordinat = inflater.inflate(R.layout.dialog_inputordinat,null);
        dialogkoordinat.setContentView(vkoordinat);
        TextView btbatal = (TextView)vkoordinat.findViewById(R.id.btbatal);
        TextView btproses = (TextView)vkoordinat.findViewById(R.id.btproses);
        final EditText tlatitude = (EditText)vkoordinat.findViewById(R.id.tlatitude);
        final EditText tlongitude = (EditText)vkoordinat.findViewById(R.id.tlongitude);

        btbatal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogkoordinat.dismiss();
            }
        });

        btproses.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String tlat = tlatitude.getText().toString();
                String tlong = tlongitude.getText().toString();

                // Both fields must be non-empty. If the map is not ready, nothing happens and the
                // dialog stays open.
                if(tlat.length()>0&&tlong.length()>0){
                    if(mMap!=null){
                        String[] lok = new String[2];
                        lok[0] = tlat;
                        lok[1] = tlong;
                        buattitik(lok);
                    }
                }else{
                    Toast.makeText(getApplicationContext(),getResources().getString(R.string.latkosong),Toast.LENGTH_SHORT).show();
                }
            }
        });

        //Dialog menu User
        dialogmenuanggota = new Dialog(this);
        // User menu, shown after the account check or from authsukses. Its save entry opens the
        // name dialog, and the other two entries start the Bantuan and Folderlokasi screens.
        dialogmenuanggota.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater inflaterusermn = this.getLayoutInflater();
        View vanggota = inflaterusermn.inflate(R.layout.dialog_usermenu,null);
        dialogmenuanggota.setContentView(vanggota);
        TextView bttutupmn = (TextView)vanggota.findViewById(R.id.bttutup);
        LinearLayout btbantuan = (LinearLayout)vanggota.findViewById(R.id.btbantuan);
        LinearLayout btsimpanpeta = (LinearLayout)vanggota.findViewById(R.id.btsimpan);
        LinearLayout btfolder = (LinearLayout)vanggota.findViewById(R.id.btfolder);

        //Dialog Input Nama Peta
        dialognamapeta = new Dialog(this);
        dialognamapeta.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater inflaternama = this.getLayoutInflater();
        View vnamapeta = inflaternama.inflate(R.layout.dialog_namapeta,null);
        dialognamapeta.setContentView(vnamapeta);
        TextView bttutupnama = (TextView)vnamapeta.findViewById(R.id.btbatal);
        TextView btsimpannamapeta = (TextView)vnamapeta.findViewById(R.id.btproses);
        final EditText tnamapeta = (EditText)vnamapeta.findViewById(R.id.tnama);
        final EditText tketpeta = (EditText)vnamapeta.findViewById(R.id.tketerangan);

        btsimpanpeta.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Fields are filled with the current map's name and description, so re-saving an
                // opened map keeps them unless the user edits them.
                if(dialognamapeta!=null){
                    dialognamapeta.show();
                    tnamapeta.setText(NAMAPETA);
                    tketpeta.setText(KETERANGANPETA);
                }
                dialogmenuanggota.dismiss();
            }
        });

        btbantuan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogmenuanggota.dismiss();
                Intent katInten = new Intent(getBaseContext(), Bantuan.class);
                startActivity(katInten);
            }
        });

        btfolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogmenuanggota.dismiss();
                Intent katInten = new Intent(getBaseContext(), Folderlokasi.class);
                startActivity(katInten);
            }
        });

        bttutupmn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogmenuanggota.dismiss();
            }
        });

        btsimpannamapeta.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String tnmpt = tnamapeta.getText().toString();
                String tketpt = tketpeta.getText().toString();

                // Saving needs a non-empty name and description and at least one marker.
                // datalokasi() captures the marker positions at this tap, so a marker moved later
                // is not part of this request.
                if(tnmpt.length()>0&&tketpt.length()>0){
                    if(DATATITIK.size()>0){
                        // Loader shown here is hidden in simpanPeta.onPostExecute.
                        bukaloader();
                        simpanPeta simpanpeta = new simpanPeta(tnmpt,tketpt,datalokasi());
                        simpanpeta.execute("");
                        dialognamapeta.dismiss();
                    }else{
                        Toast.makeText(getApplicationContext(),getResources().getString(R.string.nodatapeta),Toast.LENGTH_SHORT).show();
                    }
                }else{
                    Toast.makeText(getApplicationContext(),getResources().getString(R.string.nonamapeta),Toast.LENGTH_SHORT).show();
                }
            }
        });

        bttutupnama.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialognamapeta.dismiss();
            }
        });

        //Meminta izin lokasi
        final String[] permissions = {Manifest.permission.ACCESS_FINE_LOCATION,Manifest.permission.ACCESS_COARSE_LOCATION};
        // Asking at startup is what loads the map: only a grant for REQUEST_LOKASI calls
        // getMapAsync and connects the location client. A denial leaves mMap null, so the map
        // buttons do nothing.
        ActivityCompat.requestPermissions(this,permissions,REQUEST_LOKASI);

        // Sync the two mode button images with the current Dataset values before any tap.
        ubahbtmodepeta();
        ubahbtmodetitik();

        btmodepeta.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(mMap!=null){
                    modepeta();
                }
            }
        });

        btlokasiku.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Centering happens in the REQUEST_LOKASI_SAYA branch of
                // onRequestPermissionsResult once the grant comes back.
                ActivityCompat.requestPermissions(MainActivity.this,permissions,REQUEST_LOKASI_SAYA);
            }
        });

        btmodetitik.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(mMap!=null){
                    modetitik();
                }
            }
        });

        btikuti.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Follow mode is toggled in the REQUEST_LOKASI_LANGKAH result branch, not here.
                ActivityCompat.requestPermissions(MainActivity.this,permissions,REQUEST_LOKASI_LANGKAH);
            }
        });

        bttandai.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Modes 0 and 1 place a marker at once; any other mode opens the coordinate dialog
                // with cleared fields. An empty array is passed because buattitik reads lok only
                // in mode 2.
                if(Dataset.MODETITIK==0||Dataset.MODETITIK==1){
                    if(mMap!=null){
                        String[] lok = new String[0];
                        buattitik(lok);
                    }
                }else{
                    tlatitude.setText("");
                    tlongitude.setText("");
                    dialogkoordinat.show();
                }
            }
        });

        btluas.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(mMap!=null){
                    // STATUSHITUNG is set before computing. With fewer than three markers it
                    // stores 0, so later edits do not redraw, and hitungluas shows the errtanda3
                    // toast. Example: two markers give 0 and a toast; three markers give 1 and a
                    // filled polygon.
                    if(DATATITIK.size()<3){
                        Dataset.STATUSHITUNG = 0;
                    }else{
                        Dataset.STATUSHITUNG = 1;
                    }
                    hitungluas();
                }
            }
        });

        btpanjang.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Length needs at least two markers and is tracked as STATUSHITUNG 2.
                if(DATATITIK.size()<2){
                    Dataset.STATUSHITUNG = 0;
                }else{
                    Dataset.STATUSHITUNG = 2;
                }
                hitungpanjang();
            }
        });

        btkeliling.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Perimeter needs at least three markers and is tracked as STATUSHITUNG 3.
                if(DATATITIK.size()<3){
                    Dataset.STATUSHITUNG = 0;
                }else{
                    Dataset.STATUSHITUNG = 3;
                }
                hitungkeliling();
            }
        });

        bthapus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(mMap!=null){
                    // Removes every marker and shape and forgets any opened saved map.
                    clearlayar();
                }
            }
        });

        // Dragging the move button drags the selected marker. The finger's raw screen position,
        // minus the offset taken on ACTION_DOWN, is converted to a map position on each move.
        tombolpindah.setOnTouchListener(new View.OnTouchListener(){

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean status = true;
                // Touches do nothing to the map unless a marker is selected.
                if(MARKERKLIK!=null){
                    int action=event.getAction();
                    int x=(int) event.getRawX();
                    int y=(int) event.getRawY();

                    if(action==MotionEvent.ACTION_DOWN){
                        // Offsets are taken in one frame and applied in the same frame, so the gap
                        // between raw coordinates and the map's projection cancels out. Example:
                        // marker at screen point (200,500) and finger down at (210,560) gives
                        // mcurx 10 and mcury 60.
                        Point lamaPoint = mMap.getProjection().toScreenLocation(new LatLng(MARKERKLIK.getPosition().latitude,MARKERKLIK.getPosition().longitude));
                        mcurx= x-lamaPoint.x;
                        mcury= y-lamaPoint.y;

                        RelativeLayout.LayoutParams lParams = (RelativeLayout.LayoutParams)boxtombolpindah.getLayoutParams();
                        buttx = x-lParams.leftMargin;
                        butty = y-lParams.topMargin;

                        RelativeLayout.LayoutParams lhParams = (RelativeLayout.LayoutParams)boxtombolmarker.getLayoutParams();
                        buthx = x-lhParams.leftMargin;
                        buthy = y-lhParams.topMargin;
                    }else if(action==MotionEvent.ACTION_MOVE){
                        // Continuing the example: finger at (260,600) puts the marker at screen
                        // point (250,540), so it moves 50 right and 40 down with the finger.
                        LatLng posisibaru = mMap.getProjection().fromScreenLocation(new Point(x-mcurx,y-mcury));

                        MARKERKLIK.setPosition(posisibaru);

                        // Each box's margin moves by the same amount as the finger, so the boxes
                        // keep their place relative to the marker. Example: leftMargin 176 at down
                        // x 210 gives buttx 34, and x 260 then sets leftMargin 226.
                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)boxtombolpindah.getLayoutParams();
                        layoutParams.leftMargin = x-buttx;
                        layoutParams.topMargin = y-butty;
                        boxtombolpindah.setLayoutParams(layoutParams);

                        RelativeLayout.LayoutParams parrs = (RelativeLayout.LayoutParams)boxtombolmarker.getLayoutParams();
                        parrs.leftMargin = x-buthx;
                        parrs.topMargin = y-buthy;
                        boxtombolmarker.setLayoutParams(parrs);

                        // The active measurement is redrawn on every move event. The saved-map
                        // summary is refreshed only when no measurement is active and a saved map
                        // is open.
                        if(Dataset.STATUSHITUNG==1){//Hitung Luas
                            hitungluas();
                        }else if(Dataset.STATUSHITUNG==2){//Hitung Panjang
                            hitungpanjang();
                        }else if(Dataset.STATUSHITUNG==3){//Hitung Keliling
                            hitungkeliling();
                        }else if(IDPETABUKA>0){
                            hitungsemua(); //Peta Disimpan
                        }
                    }
                    // Returns false while a marker is selected and true otherwise.
                    status = false;
                }

                return status;
            }

        });

        tombolhapusmarker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Deletion happens only after Yes in a confirmation alert.
                DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which){
                            case DialogInterface.BUTTON_POSITIVE:
                                //Yes button clicked
                                if(MARKERKLIK!=null){
                                    // Delete, hide the boxes, clear the selection, then re-check
                                    // the active measurement. If the marker count drops below its
                                    // minimum, the measurement is dropped; otherwise it is
                                    // redrawn. Example: area with three markers, delete one, two
                                    // remain, so status becomes 0, the polygon goes and the result
                                    // hides.
                                    hapusmarker(MARKERKLIK);
                                    tutuptombolpindah();
                                    MARKERKLIK = null;

                                    if(Dataset.STATUSHITUNG==1){//Hitung Luas
                                        if(DATATITIK.size()<3){//Jika kurang dari 3
                                            Dataset.STATUSHITUNG = 0;
                                            hapuspolygon();
                                            boxhasil.setVisibility(View.GONE);
                                            thasil.setText("");
                                        }else{
                                            hitungluas();
                                        }
                                    }else if(Dataset.STATUSHITUNG==2){//Hitung Panjang
                                        if(DATATITIK.size()<2){//Jika kurang dari 2
                                            Dataset.STATUSHITUNG = 0;
                                            // Length and perimeter are both drawn as polylines in
                                            // DATAGARIS, so hapusgaris clears either one.
                                            hapusgaris();
                                            boxhasil.setVisibility(View.GONE);
                                            thasil.setText("");
                                        }else{
                                            hitungpanjang();
                                        }
                                    }else if(Dataset.STATUSHITUNG==3){//Hitung Keliling
                                        if(DATATITIK.size()<3){//Jika kurang dari 3
                                            Dataset.STATUSHITUNG = 0;
                                            hapusgaris();
                                            boxhasil.setVisibility(View.GONE);
                                            thasil.setText("");
                                        }else{
                                            hitungkeliling();
                                        }
                                    }else if(IDPETABUKA>0){
                                        hitungsemua(); //Peta Disimpan
                                    }
                                }

                                break;

                            case DialogInterface.BUTTON_NEGATIVE:
                                //No button clicked
                                break;
                        }
                    }
                };

                AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                builder.setMessage(getResources().getString(R.string.alerttanda)).setPositiveButton("Yes", dialogClickListener)
                        .setNegativeButton("No", dialogClickListener).show();
            }
        });

        tombolhapustombol.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel only deselects; the marker and any drawn shape stay.
                if(MARKERKLIK!=null){
                    MARKERKLIK = null;
                    tutuptombolpindah();
                }
            }
        });

        btmenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The result branch for REQUEST_ACCOUNT decides between the registration screen
                // and the user menu.
                final String[] useraccpermission = {Manifest.permission.GET_ACCOUNTS};
                ActivityCompat.requestPermissions(MainActivity.this,useraccpermission,REQUEST_ACCOUNT);
            }
        });

        imagecache = Imagecache.getInstance(getBaseContext());
    }

    /**
     * Matches with equals, removes the marker from the map and the list, then renumbers the rest
     * so the labels follow list order again. Example: deleting marker 2 of 4 relabels the old 3
     * and 4 as 2 and 3.
     */
    protected void hapusmarker(Marker m){
        for(int i = 0;i<DATATITIK.size();i++){
            if(DATATITIK.get(i).equals(m)){
                DATATITIK.get(i).remove();
                DATATITIK.remove(i);
            }
        }

        if(DATATITIK.size()>0){
            for(int i = 0;i<DATATITIK.size();i++){
                // Each remaining icon is rebuilt from iconbendera with its new index plus one
                // drawn at (15,35) at size 23, the same recipe used when markers are created.
                Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.iconbendera);
                Point point = new Point(15, 35);
                Bitmap newbmp = tools.drawStringonBitmap(bmp,String.valueOf(i+1),point,23);
                DATATITIK.get(i).setIcon(BitmapDescriptorFactory.fromBitmap(newbmp));
            }
        }
    }

    /**
     * Removes each polygon from the map, then empties the list so both stay in step. An empty list
     * is a no-op.
     */
    private void hapuspolygon(){
        if(DATAPOLYGON.size()>0){
            for(int i = 0;i<DATAPOLYGON.size();i++){
                DATAPOLYGON.get(i).remove();
            }
            DATAPOLYGON.clear();
        }
    }

    private void hapusgaris(){
        if(DATAGARIS.size()>0){
            for(int i = 0;i<DATAGARIS.size();i++){
                DATAGARIS.get(i).remove();
            }
            DATAGARIS.clear();
        }
    }

    /**
     * Clears both shape kinds first, so only one measurement is on screen at a time.
     */
    protected void hitungluas(){
        hapuspolygon();
        hapusgaris();
        boxhasil.setVisibility(View.GONE);
        if(DATATITIK.size()<3){
            Toast.makeText(getApplicationContext(),getResources().getString(R.string.errtanda3),Toast.LENGTH_SHORT).show();
        }else{
            // Vertices follow DATATITIK order. The same points feed both the drawn polygon and
            // tools.hitungLuas, which receives them as Location objects.
            List<Location> datapatok = new ArrayList<>();
            PolygonOptions polyoption = new PolygonOptions();
            for(int i = 0;i<DATATITIK.size();i++){
                Location lokasitanda = new Location("Titikpeta");
                lokasitanda.setLatitude(DATATITIK.get(i).getPosition().latitude);
                lokasitanda.setLongitude(DATATITIK.get(i).getPosition().longitude);
                datapatok.add(lokasitanda);
                polyoption.add(new LatLng(DATATITIK.get(i).getPosition().latitude,DATATITIK.get(i).getPosition().longitude));
            }

            polyoption.strokeColor(Color.parseColor("#ff5400")).strokeWidth(1).fillColor(Color.parseColor("#fc9f1a"));
            Polygon newpolygon = mMap.addPolygon(polyoption);
            DATAPOLYGON.add(newpolygon);

            Double hasil = tools.hitungLuas(datapatok);

            boxhasil.setVisibility(View.VISIBLE);
            // %,.2f gives grouping and two decimals in the default locale, e.g. 12345.678 prints
            // as "12,345.68" where the comma is the grouping sign.
            thasil.setText(Html.fromHtml("Luas Area : "+String.format("%,.2f",hasil)+" m<sup>2<sup>"));
        }
    }

    /**
     * Sums Location.distanceTo, in meters, between consecutive markers and draws the open path.
     * Example: A to B 30 m and B to C 40 m give "70.00 m".
     */
    protected void hitungpanjang(){
        hapusgaris();
        hapuspolygon();
        boxhasil.setVisibility(View.GONE);
        if(DATATITIK.size()<2){
            Toast.makeText(getApplicationContext(),getResources().getString(R.string.errtanda2),Toast.LENGTH_SHORT).show();
        }else{
            double totalpanjang = 0;
            Location lokasiawal = new Location("Lokasi A");
            PolylineOptions polyoption = new PolylineOptions();
            for(int i = 0;i<DATATITIK.size();i++){
                if(i==0){
                    lokasiawal.setLatitude(DATATITIK.get(i).getPosition().latitude);
                    lokasiawal.setLongitude(DATATITIK.get(i).getPosition().longitude);
                }else{
                    Location lokasibaru = new Location("Lokasi B");
                    lokasibaru.setLatitude(DATATITIK.get(i).getPosition().latitude);
                    lokasibaru.setLongitude(DATATITIK.get(i).getPosition().longitude);
                    totalpanjang = totalpanjang + lokasiawal.distanceTo(lokasibaru);
                    // The current point becomes the start of the next segment.
                    lokasiawal = lokasibaru;
                }

                polyoption.add(new LatLng(DATATITIK.get(i).getPosition().latitude,DATATITIK.get(i).getPosition().longitude));
            }

            polyoption.color(Color.parseColor("#ff5400")).width(2);
            Polyline polyline = mMap.addPolyline(polyoption);
            DATAGARIS.add(polyline);

            boxhasil.setVisibility(View.VISIBLE);
            thasil.setText("Panjang Keseluruah : "+String.format("%,.2f",totalpanjang)+" m");
        }
    }

    /**
     * Same walk as hitungpanjang, plus a closing segment from the last marker back to the first.
     */
    protected void hitungkeliling(){
        hapusgaris();
        hapuspolygon();
        boxhasil.setVisibility(View.GONE);
        if(DATATITIK.size()<3){
            Toast.makeText(getApplicationContext(),getResources().getString(R.string.errtanda3),Toast.LENGTH_SHORT).show();
        }else{
            double totalpanjang = 0;
            Location lokasiawal = new Location("Lokasi A");
            PolylineOptions polyoption = new PolylineOptions();
            for(int i = 0;i<DATATITIK.size();i++){
                if(i==0){
                    lokasiawal.setLatitude(DATATITIK.get(i).getPosition().latitude);
                    lokasiawal.setLongitude(DATATITIK.get(i).getPosition().longitude);
                }else{
                    Location lokasibaru = new Location("Lokasi B");
                    lokasibaru.setLatitude(DATATITIK.get(i).getPosition().latitude);
                    lokasibaru.setLongitude(DATATITIK.get(i).getPosition().longitude);
                    totalpanjang = totalpanjang + lokasiawal.distanceTo(lokasibaru);
                    lokasiawal = lokasibaru;
                }

                polyoption.add(new LatLng(DATATITIK.get(i).getPosition().latitude,DATATITIK.get(i).getPosition().longitude));
            }

            // The closing distance is added to the total, and the first point is appended to the
            // polyline so the drawn outline closes. Example: segments 30 m and 40 m with a 50 m
            // closing segment give "Keliling : 120.00 m".
            Location lokasiawalx = new Location("Lokasi Awal X");
            lokasiawalx.setLatitude(DATATITIK.get(DATATITIK.size()-1).getPosition().latitude);
            lokasiawalx.setLongitude(DATATITIK.get(DATATITIK.size()-1).getPosition().longitude);
            Location lokasibarux = new Location("Lokasi Baru X");
            lokasibarux.setLatitude(DATATITIK.get(0).getPosition().latitude);
            lokasibarux.setLongitude(DATATITIK.get(0).getPosition().longitude);
            totalpanjang = totalpanjang + lokasiawalx.distanceTo(lokasibarux);
            polyoption.add(new LatLng(DATATITIK.get(0).getPosition().latitude,DATATITIK.get(0).getPosition().longitude));
            polyoption.color(Color.parseColor("#ff5400")).width(2);
            Polyline polyline = mMap.addPolyline(polyoption);
            DATAGARIS.add(polyline);

            boxhasil.setVisibility(View.VISIBLE);
            thasil.setText("Keliling : "+String.format("%,.2f",totalpanjang)+" m");
        }
    }

//===>>>Mark Editor
    protected  void buattitik(String[] lok){
        // Position depends on MODETITIK: 0 uses the current location, 1 the center of the visible
        // region, and 2 the coordinates parsed from lok. The label is the current count plus one,
        // so three existing markers give "4". Unlike titiklangkah, this leaves any drawn
        // measurement as it is.
        if(Dataset.MODETITIK==0){
            if(LOKASISAYA!=null){
                String jumlah = String.valueOf(DATATITIK.size()+1);
                Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.iconbendera);
                Point point = new Point(15, 35);
                Bitmap newbmp = tools.drawStringonBitmap(bmp,jumlah,point,23);
                // anchor(0,1) puts the icon's bottom-left corner on the position.
                Marker newmarker = mMap.addMarker(new MarkerOptions().position(LOKASISAYA).title("Tanda "+jumlah).icon(BitmapDescriptorFactory.fromBitmap(newbmp)).anchor(0,1));
                DATATITIK.add(newmarker);
            }else{
                Toast.makeText(getApplicationContext(),getResources().getString(R.string.errlokasisaya),Toast.LENGTH_SHORT).show();
            }
        }else if(Dataset.MODETITIK==1){
            String jumlah = String.valueOf(DATATITIK.size()+1);
            Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.iconbendera);
            Point point = new Point(15, 35);
            Bitmap newbmp = tools.drawStringonBitmap(bmp,jumlah,point,23);
            LatLng tengahlayar = tengahlayar();
            Marker newmarker = mMap.addMarker(new MarkerOptions().position(tengahlayar).title("Tanda "+jumlah).icon(BitmapDescriptorFactory.fromBitmap(newbmp)).anchor(0,1));
            DATATITIK.add(newmarker);
        }else if(Dataset.MODETITIK==2){
            // Needs exactly two strings. A parse failure shows errdata and adds no marker, and the
            // dialog stays open; on success the camera moves to the new point at the current ZOOM.
            if(lok.length==2){
                try{
                    double dlat = Double.parseDouble(lok[0]);
                    double dlong = Double.parseDouble(lok[1]);
                    LatLng newlokasi = new LatLng(dlat,dlong);

                    String jumlah = String.valueOf(DATATITIK.size()+1);
                    Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.iconbendera);
                    Point point = new Point(15, 35);
                    Bitmap newbmp = tools.drawStringonBitmap(bmp,jumlah,point,23);
                    Marker newmarker = mMap.addMarker(new MarkerOptions().position(newlokasi).title("Tanda "+jumlah).icon(BitmapDescriptorFactory.fromBitmap(newbmp)).anchor(0,1));
                    DATATITIK.add(newmarker);
                    if(dialogkoordinat!=null){
                        dialogkoordinat.dismiss();
                    }

                    pindahkamera(newlokasi,ZOOM);
                }catch (Exception e){
                    Toast.makeText(getApplicationContext(),getResources().getString(R.string.errdata),Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Used by follow mode. Adds a numbered marker at the given point, then refreshes the active
     * measurement or the saved-map summary so the walked shape updates live.
     */
    protected  void titiklangkah(LatLng lok){
        String jumlah = String.valueOf(DATATITIK.size()+1);
        Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.iconbendera);
        Point point = new Point(15, 35);
        Bitmap newbmp = tools.drawStringonBitmap(bmp,jumlah,point,23);
        Marker newmarker = mMap.addMarker(new MarkerOptions().position(lok).title("Tanda "+jumlah).icon(BitmapDescriptorFactory.fromBitmap(newbmp)).anchor(0,1));
        DATATITIK.add(newmarker);
        if(Dataset.STATUSHITUNG==1){//Hitung Luas
            hitungluas();
        }else if(Dataset.STATUSHITUNG==2){//Hitung Panjang
            hitungpanjang();
        }else if(Dataset.STATUSHITUNG==3){//Hitung Keliling
            hitungkeliling();
        }else if(IDPETABUKA>0){
            hitungsemua(); //Peta Disimpan
        }
    }

    /**
     * Resets all marker, shape and selection state. IDPETABUKA goes back to 0, so the next save
     * sends idpeta 0, and Dataset.STATUSHITUNG returns to 0.
     */
    protected  void clearlayar(){
        if(DATATITIK.size()>0){
            for(int i = 0;i<DATATITIK.size();i++){
                DATATITIK.get(i).remove();
            }
            DATATITIK.clear();
        }

        if(DATAPOLYGON.size()>0){
            for(int i = 0;i<DATAPOLYGON.size();i++){
                DATAPOLYGON.get(i).remove();
            }
            DATAPOLYGON.clear();
        }

        if(DATAGARIS.size()>0){
            for(int i = 0;i<DATAGARIS.size();i++){
                DATAGARIS.get(i).remove();
            }
            DATAGARIS.clear();
        }
        boxhasil.setVisibility(View.GONE);
        tutuptombolpindah();
        MARKERKLIK = null;
        Dataset.STATUSHITUNG = 0;
        thasil.setText("");
        STATUSEDIT = false;
        IDPETABUKA = 0;
        NAMAPETA = "";
        KETERANGANPETA = "";
    }

//===>>>Location
    protected void stopLocationUpdates() {
        // The client is null until the first REQUEST_LOKASI grant builds it.
        if (mGoogleApiClient != null) {
            LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
        }
    }

    /**
     * Measures, in meters, from the visible center to the middle of the left edge and returns 1.5
     * times that. Example: 1000 m gives 500 + 1000 = 1500.
     */
    private float getradiuslayar(){
        float jarak = 0;
        VisibleRegion vr = mMap.getProjection().getVisibleRegion();
        Location MiddleLeftCornerLocation = new Location("center");
        MiddleLeftCornerLocation.setLatitude(vr.latLngBounds.getCenter().latitude);
        MiddleLeftCornerLocation.setLongitude(vr.latLngBounds.southwest.longitude);

        Location tengah = new Location("center");
        tengah.setLatitude(vr.latLngBounds.getCenter().latitude);
        tengah.setLongitude(vr.latLngBounds.getCenter().longitude);

        float dis = tengah.distanceTo(MiddleLeftCornerLocation);

        jarak = dis/2;

        jarak = jarak+dis;

        return jarak;
    }

    /**
     * Center of the visible bounds; used by mode 1 markers and the follow-mode edge check.
     */
    private LatLng tengahlayar(){
        VisibleRegion vr = mMap.getProjection().getVisibleRegion();
        return new LatLng(vr.latLngBounds.getCenter().latitude,vr.latLngBounds.getCenter().longitude);
    }

    /**
     * Shows errlokasisaya while no location has arrived yet.
     */
    protected void centerlokasiku(){
        if(LOKASISAYA==null){
            Toast.makeText(getApplicationContext(),getResources().getString(R.string.errlokasisaya),Toast.LENGTH_SHORT).show();
        }else{
            pindahkamera(LOKASISAYA,ZOOM);
        }
    }

//===>>>Change Mode
    protected void ubahbtmodepeta(){
        // MODEMAP 0 shows the land-mode image, any other value the satellite image.
        if(Dataset.MODEMAP==0){
            btmodepeta.setBackgroundResource(R.drawable.bt_landmode);
        }else{
            btmodepeta.setBackgroundResource(R.drawable.bt_satmode);
        }
    }

    protected  void ubahbtmodetitik(){
        if(Dataset.MODETITIK==0){
            btmodetitik.setBackgroundResource(R.drawable.bt_modejalan);
        }else if(Dataset.MODETITIK==1){
            btmodetitik.setBackgroundResource(R.drawable.bt_modetengah);
        }else{
            btmodetitik.setBackgroundResource(R.drawable.bt_modemanual);
        }
    }

    /**
     * Cycles 0 to 1 to 2 and back to 0. Any other value is left unchanged, and ubahbtmodetitik
     * shows the manual image for it.
     */
    protected  void modetitik(){
        if(Dataset.MODETITIK==0){//Dari modejalan
            Dataset.MODETITIK = 1;
        }else if(Dataset.MODETITIK==1){//Dari modetengah
            Dataset.MODETITIK = 2;
        }else if(Dataset.MODETITIK==2){//Dari manual
            Dataset.MODETITIK = 0;
        }

        ubahbtmodetitik();
    }

    /**
     * Toggles between 0 (terrain) and 1 (hybrid) and stores the new value with
     * dbh.ubahSetting("modemap") before switching the map type.
     */
    protected  void modepeta(){
        if(Dataset.MODEMAP==0){
            Dataset.MODEMAP = 1;
            dbh.ubahSetting("modemap","1");
            mMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
        }else{
            Dataset.MODEMAP = 0;
            dbh.ubahSetting("modemap","0");
            mMap.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
        }

        ubahbtmodepeta();
    }

    protected void bukaloader(){
        bgprogresmain.setVisibility(View.VISIBLE);
    }

    protected void tutuploader(){
        bgprogresmain.setVisibility(View.GONE);
    }

//===>>>Permission
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Each branch reads only grantResults[0], which for the two location requests is the
        // fine-location result. An empty array, as with an interrupted prompt, counts as a denial.
        if(requestCode==REQUEST_LOKASI){
            if (grantResults.length>0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // getMapAsync leads to onMapReady later. The client is built once, and connect is
                // called on every grant.
                SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                        .findFragmentById(R.id.map);
                mapFragment.getMapAsync(this);
                if (mGoogleApiClient == null) {
                    mGoogleApiClient = new GoogleApiClient.Builder(this)
                            .addConnectionCallbacks(this)
                            .addOnConnectionFailedListener(this)
                            .addApi(LocationServices.API)
                            .build();
                }

                if (mGoogleApiClient != null) {
                    mGoogleApiClient.connect();
                }
            }else{
                Toast.makeText(getApplicationContext(),getResources().getString(R.string.nopermslok),Toast.LENGTH_SHORT).show();
            }
        }else if(requestCode==REQUEST_LOKASI_SAYA){
            if (grantResults.length>0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Centering needs the map; without it the grant has no visible effect.
                if(mMap!=null){
                    centerlokasiku();
                }
            }else{
                Toast.makeText(getApplicationContext(),getResources().getString(R.string.nopermslok),Toast.LENGTH_SHORT).show();
            }
        }else if(requestCode==REQUEST_LOKASI_LANGKAH){
            if (grantResults.length>0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if(mMap!=null){
                    // Clearing BATASLOKASI makes the first update after turning follow mode on
                    // drop a marker at once through the null branch in onLocationChanged.
                    BATASLOKASI = null;
                    if(Dataset.STATUSIKUTI){
                        Dataset.STATUSIKUTI = false;
                        btikuti.setBackgroundResource(R.drawable.bt_ikuti);
                    }else{
                        Dataset.STATUSIKUTI = true;
                        btikuti.setBackgroundResource(R.drawable.bt_ikuti_on);

                        if(LOKASISAYA!=null){
                            centerlokasiku();
                        }
                    }
                }
            }else{
                Toast.makeText(getApplicationContext(),getResources().getString(R.string.nopermslok),Toast.LENGTH_SHORT).show();
            }
        }else if(requestCode==REQUEST_ACCOUNT){
            if (grantResults.length>0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Re-checks the permission before using AccountManager.
                if (ActivityCompat.checkSelfPermission(getBaseContext(), Manifest.permission.GET_ACCOUNTS) != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(getApplicationContext(),getResources().getString(R.string.nopermsacc),Toast.LENGTH_SHORT).show();

                }else{
                    AccountManager am = AccountManager.get(getBaseContext());
                    // No account of this type starts the Daftaruser registration screen; otherwise
                    // the user menu opens.
                    final Account[] accounts = am.getAccountsByType("com.syvavex.pendukung.Akunuser");
                    if(accounts.length<=0){
                        Intent katInten = new Intent(getBaseContext(), Daftaruser.class);
                        startActivity(katInten);
                    }else{
                        dialogmenuanggota.show();
                    }
                }
            }else{
                Toast.makeText(getApplicationContext(),getResources().getString(R.string.nopermsacc),Toast.LENGTH_SHORT).show();
            }
        }
    }

//===>>>Tombol Edit
    protected void tutuptombolpindah(){
        // Hides both boxes; callers clear MARKERKLIK themselves.
        boxtombolpindah.setVisibility(View.GONE);
        boxtombolmarker.setVisibility(View.GONE);
    }

    /**
     * Places the move box 24dp left of and 12dp below the marker's screen point, and the delete
     * box 30dp left and 120dp above. The camera move listener repeats these offsets, so both must
     * change together.
     */
    protected void bukatombolpindah(){
        if(MARKERKLIK!=null){
            Point point = mMap.getProjection().toScreenLocation(new LatLng(MARKERKLIK.getPosition().latitude,MARKERKLIK.getPosition().longitude));
            RelativeLayout.LayoutParams parrt = (RelativeLayout.LayoutParams)boxtombolpindah.getLayoutParams();
            parrt.leftMargin = point.x - (int)tools.DpTopx(24);
            parrt.topMargin = point.y + (int)tools.DpTopx(12);
            boxtombolpindah.setLayoutParams(parrt);
            boxtombolpindah.setVisibility(View.VISIBLE);


            RelativeLayout.LayoutParams parrs = (RelativeLayout.LayoutParams)boxtombolmarker.getLayoutParams();
            parrs.leftMargin = point.x - (int)tools.DpTopx(30);
            parrs.topMargin = point.y - (int)tools.DpTopx(120);
            boxtombolmarker.setLayoutParams(parrs);
            boxtombolmarker.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Animated camera move. The callbacks are empty, so nothing waits for it to finish.
     */
    protected void pindahkamera(LatLng Lokasi,float ZoomLevel){
        mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(Lokasi, ZoomLevel),new GoogleMap.CancelableCallback() {
            @Override
            public void onFinish() {

            }

            @Override
            public void onCancel() {

            }
        });

    }


    /**
     * Summary for an opened saved map: name and description lines, length for two or more markers,
     * perimeter and area for three or more. Example: A to B 100 m, B to C 50 m, C to A 80 m gives
     * Panjang 150.00 m and Keliling 230.00 m.
     */
    protected void hitungsemua(){
        if(DATATITIK.size()>0){
            String htm = "";

            if(!NAMAPETA.equals("")){
                htm = htm+"Nama Peta : "+NAMAPETA+"<br/>";
            }

            if(!KETERANGANPETA.equals("")){
                htm = htm+"Keterangan : "+ KETERANGANPETA+"<br/>";
            }

            double totalpanjang = 0;
            List<Location> datapatok = new ArrayList<>();

            // datapatok is filled only inside this branch, so area is computed only when the inner
            // three-marker check also passes.
            if(DATATITIK.size()>=2){
                Location lokasiawal = new Location("Lokasi A");
                for(int i = 0;i<DATATITIK.size();i++){
                    if(i==0){
                        lokasiawal.setLatitude(DATATITIK.get(i).getPosition().latitude);
                        lokasiawal.setLongitude(DATATITIK.get(i).getPosition().longitude);
                        datapatok.add(lokasiawal);
                    }else{
                        Location lokasibaru = new Location("Lokasi B");
                        lokasibaru.setLatitude(DATATITIK.get(i).getPosition().latitude);
                        lokasibaru.setLongitude(DATATITIK.get(i).getPosition().longitude);
                        totalpanjang = totalpanjang + lokasiawal.distanceTo(lokasibaru);
                        datapatok.add(lokasibaru);
                        lokasiawal = lokasibaru;
                    }
                }

                htm = htm+"Panjang : "+String.format("%,.2f",totalpanjang)+" m";

                if(DATATITIK.size()>=3){
                    Location lokasiawalx = new Location("Lokasi Awal X");
                    lokasiawalx.setLatitude(DATATITIK.get(DATATITIK.size()-1).getPosition().latitude);
                    lokasiawalx.setLongitude(DATATITIK.get(DATATITIK.size()-1).getPosition().longitude);
                    Location lokasibarux = new Location("Lokasi Baru X");
                    lokasibarux.setLatitude(DATATITIK.get(0).getPosition().latitude);
                    lokasibarux.setLongitude(DATATITIK.get(0).getPosition().longitude);
                    // totalpanjang already holds the path length, so adding the closing segment
                    // turns it into the perimeter.
                    totalpanjang = totalpanjang + lokasiawalx.distanceTo(lokasibarux);
                    htm = htm+"<br/>Keliling : "+String.format("%,.2f",totalpanjang)+" m<br/>";
                    htm = htm+"Luas : "+String.format("%,.2f",tools.hitungLuas(datapatok))+" m<sup>2<sup>";
                }
            }

            boxhasil.setVisibility(View.VISIBLE);
            thasil.setText(Html.fromHtml(htm));
        }
    }

    /**
     * Expects "id", "nama", "keterangan" and "lokasi", where "lokasi" is a string holding a JSON
     * array in the format datalokasi writes. clearlayar runs first, so the previous map is gone
     * even if parsing fails. On a JSONException, markers added before it stay on the map.
     */
    protected void bukadatapeta(JSONObject datajs){
        clearlayar();
        try {
            // The locations arrive as a string and are parsed into an array here.
            JSONArray jskoordinat = new JSONArray(datajs.getString("lokasi"));
            if(jskoordinat !=null&&jskoordinat.length()>0){
                LatLng lokasicenter = Dataset.LOKASIAWAL;
                // Marks the map as opened, which makes later edits refresh hitungsemua.
                IDPETABUKA = Integer.parseInt(datajs.getString("id"));
                NAMAPETA =datajs.getString("nama");
                KETERANGANPETA = datajs.getString("keterangan");
                STATUSEDIT = true;
                for(int i = 0;i<jskoordinat.length();i++){
                    JSONObject jsob = jskoordinat.getJSONObject(i);
                    LatLng lokasititik = new LatLng(Double.parseDouble(jsob.getString("lat")),Double.parseDouble(jsob.getString("lng")));
                    String jumlah = String.valueOf(DATATITIK.size()+1);
                    Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.iconbendera);
                    Point point = new Point(15, 35);
                    Bitmap newbmp = tools.drawStringonBitmap(bmp,jumlah,point,23);
                    Marker newmarker = mMap.addMarker(new MarkerOptions().position(lokasititik).title("Tanda "+jumlah).icon(BitmapDescriptorFactory.fromBitmap(newbmp)).anchor(0,1));
                    DATATITIK.add(newmarker);

                    // The camera goes to the first loaded point at the current ZOOM.
                    if(i==0){
                        lokasicenter = new LatLng(lokasititik.latitude,lokasititik.longitude);
                    }
                }

                pindahkamera(lokasicenter,ZOOM);
                hitungsemua();
            }
        }catch (JSONException e){
            e.printStackTrace();
        }
    }

    protected void pindahmarker(){
        if(MARKERLOKASISAYA!=null){
            // Moves the existing location marker to LOKASISAYA; does nothing before the first
            // update has created it.
            MARKERLOKASISAYA.setPosition(LOKASISAYA);
        }
    }

//===>>>Api
    @Override
    public void onMapReady(GoogleMap googleMap) {
        // The map is stored in every case, but the camera and listeners are set up only when
        // Dataset.LOKASIAWAL is set. Without it, marker taps fall back to the map's default
        // handling.
        mMap = googleMap;
        if(Dataset.LOKASIAWAL!=null){
            // Terrain is the default; MODEMAP 1 switches to hybrid.
            mMap.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
            if(Dataset.MODEMAP==1){
                mMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
            }
            mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(Dataset.LOKASIAWAL, 13),new GoogleMap.CancelableCallback() {
                @Override
                public void onFinish() {

                }

                @Override
                public void onCancel() {

                }
            });

            mMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                @Override
                public boolean onMarkerClick(Marker marker) {
                    // Taps on the user's own location marker are ignored. Tapping the selected
                    // marker again deselects it, and tapping another marker moves the selection.
                    // Returning true skips the default info window and camera centering.
                    if(!marker.equals(MARKERLOKASISAYA)){
                        if(MARKERKLIK==null){
                            MARKERKLIK = marker;
                            bukatombolpindah();
                        }else{
                            if(MARKERKLIK.equals(marker)){
                                tutuptombolpindah();
                                MARKERKLIK = null;
                            }else{
                                MARKERKLIK = marker;
                                bukatombolpindah();
                            }
                        }
                    }
                    return true;
                }
            });

            mMap.setOnCameraMoveListener(new GoogleMap.OnCameraMoveListener() {
                @Override
                public void onCameraMove() {
                    // Keeps the visible button boxes on the selected marker while the map pans or
                    // zooms, using the same offsets as bukatombolpindah.
                    if(MARKERKLIK!=null){
                        if(boxtombolpindah.getVisibility()==View.VISIBLE){
                            Point point = mMap.getProjection().toScreenLocation(new LatLng(MARKERKLIK.getPosition().latitude,MARKERKLIK.getPosition().longitude));
                            RelativeLayout.LayoutParams parrt = (RelativeLayout.LayoutParams)boxtombolpindah.getLayoutParams();
                            parrt.leftMargin = point.x - (int)tools.DpTopx(24);
                            parrt.topMargin = point.y + (int)tools.DpTopx(12);
                            boxtombolpindah.setLayoutParams(parrt);

                            RelativeLayout.LayoutParams parrs = (RelativeLayout.LayoutParams)boxtombolmarker.getLayoutParams();
                            parrs.leftMargin = point.x - (int)tools.DpTopx(30);
                            parrs.topMargin = point.y - (int)tools.DpTopx(120);
                            boxtombolmarker.setLayoutParams(parrs);
                        }
                    }
                }
            });

            mMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
                @Override
                public void onCameraChange(CameraPosition cameraPosition) {
                    // Stores the zoom so later camera moves and the meters-per-pixel estimate use
                    // the user's zoom.
                    ZOOM = cameraPosition.zoom;
                }
            });
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Saves the last position as "lat,lng", e.g. "-6.2,106.8", under "lokasiawal". Updates are
        // stopped before disconnecting because removeLocationUpdates uses the client.
        if(LOKASISAYA!=null){
            dbh.ubahSetting("lokasiawal",String.valueOf(LOKASISAYA.latitude)+","+String.valueOf(LOKASISAYA.longitude));
        }
        stopLocationUpdates();
        if (mGoogleApiClient != null) {
            mGoogleApiClient.disconnect();
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        // A fix that comes before the map is ready is skipped; the next one after it is the first.
        if(mMap==null){
            return;
        }
        LatLng lokasibaru = new LatLng(location.getLatitude(),location.getLongitude());
        // On the first update, the location marker is created with iconlokasi centered by
        // anchor(0.5,0.5), and the camera animates to zoom 15.
        if(LOKASISAYA==null){
            BATASLOKASI = location;
            if(BATASLOKASI.distanceTo(location)>1){
                LatLng mlok = new LatLng(LOKASISAYA.latitude,LOKASISAYA.longitude);
                titiklangkah(mlok);
            }

            LOKASISAYA = lokasibaru;
            MARKERLOKASISAYA = mMap.addMarker(new MarkerOptions().position(LOKASISAYA).title("Lokasi Saya").icon(BitmapDescriptorFactory.fromResource(R.drawable.iconlokasi)).anchor(0.5f,0.5f));
            pindahkamera(LOKASISAYA,15);
        }else if(LOKASISAYA!=lokasibaru){
            LOKASISAYA = lokasibaru;
            pindahmarker();
        }

        // In follow mode a marker is dropped only when the user moved more than 1 m and less than
        // 500 m from BATASLOKASI. Example: 0.8 m drops nothing, 3 m drops a marker, and a 600 m
        // jump is ignored with BATASLOKASI unchanged.
        if(Dataset.STATUSIKUTI){
            if(BATASLOKASI==null){
                BATASLOKASI = location;
                LatLng mlok = new LatLng(LOKASISAYA.latitude,LOKASISAYA.longitude);
                titiklangkah(mlok);
            }else{
                // Only a dropped marker moves BATASLOKASI, so small steps add up until they pass 1
                // m.
                if((BATASLOKASI!=null)&&(BATASLOKASI.distanceTo(location)>1)&&(BATASLOKASI.distanceTo(location)<500)){
                    BATASLOKASI = location;
                    LatLng mlok = new LatLng(LOKASISAYA.latitude,LOKASISAYA.longitude);
                    titiklangkah(mlok);
                }
            }

            // Recenters on the user when the update lies farther from the visible center than half
            // the screen width minus a 100dp margin, both in meters.
            Location lokasitengah = new Location("Tengah Layar");
            LatLng tengahlayar = tengahlayar();
            lokasitengah.setLatitude(tengahlayar.latitude);
            lokasitengah.setLongitude(tengahlayar.longitude);

            // meter per piksel pada tingkat zoom saat ini
            double mperpix = 156543.03392 * Math.cos(tengahlayar.latitude * Math.PI / 180) / Math.pow(2, ZOOM);
            // Example at latitude 0 and ZOOM 15: 156543.03392 / 32768 ≈ 4.777 m per pixel. A 1080
            // width gives about 5159 m, so half is about 2580 m; if DpTopx(100) returns 300, the
            // margin is about 1433 m and recentering starts past about 1146 m.
            double mLebar = tools.lebarlayar() * mperpix;
            if(lokasitengah.distanceTo(location)>mLebar/2 - tools.DpTopx(100)*mperpix){
                centerlokasiku();
            }
        }
    }

    /**
     * Builds a JSON array of {"lat","lng"} strings in DATATITIK order, e.g.
     * [{"lat":"-6.2","lng":"106.8"}]. A point whose put fails is left out, and no markers give
     * "[]".
     */
    protected String datalokasi(){
        JSONArray datajs = new JSONArray();
        for(int i = 0;i<DATATITIK.size();i++){
            JSONObject jsob = new JSONObject();
            try {
                jsob.put("lat",String.valueOf(DATATITIK.get(i).getPosition().latitude));
                jsob.put("lng",String.valueOf(DATATITIK.get(i).getPosition().longitude));

                datajs.put(jsob);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return datajs.toString();
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        // The request object is reused across reconnects, with a 2000 ms interval and high
        // accuracy. Updates start if either fine or coarse location is granted; otherwise
        // errlokasi is shown.
        if (mLocationRequest == null) {
            mLocationRequest = new LocationRequest();
        }

        mLocationRequest.setInterval(LAMAWAKTU);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            Toast.makeText(getApplicationContext(),getResources().getString(R.string.errlokasi),Toast.LENGTH_SHORT).show();
        }else{
            LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
        }
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

//===>>>Event
    @Override
    public void authsukses(String[] ps) {
        // Successful authentication opens the user menu.
        dialogmenuanggota.show();
    }

    @Override
    public void authgagal(String[] ps) {

    }

    @Override
    public void loginsukses(String[] ps) {
        // Replays a tagged request saved before login. "reqsimpanPeta" with four elements saves
        // with name, description and locations; "reqbukapeta" with two opens by id; any other
        // shape is ignored.
        if(ps!=null&&ps.length==4&&ps[0].equals("reqsimpanPeta")){
            simpanPeta simpanpeta = new simpanPeta(ps[1],ps[2],ps[3]);
            simpanpeta.execute("");
        }else if(ps!=null&&ps.length==2&&ps[0].equals("reqbukapeta")){
            bukaPeta bukapeta = new bukaPeta(ps[1]);
            bukapeta.execute("");
        }
    }

    @Override
    public void logingagal() {

    }

    @Override
    public void editPeta(String idpeta) {
        // Opens a saved map by id.
        bukaPeta bukapeta = new bukaPeta(idpeta);
        bukapeta.execute("");
    }

    @Override
    public void updatedata() {

    }

//===>>>Proses
    private class simpanPeta extends AsyncTask<String, Boolean, Boolean> {
        /**
         * hasil is set on the background thread and read in onPostExecute; the other three values
         * come from the constructor.
         */
        String hasil;
        String namapeta;
        String keteranganpeta;
        String datalokasi;

        public simpanPeta(String nm,String ket,String dtlok){
            namapeta = nm;
            keteranganpeta = ket;
            datalokasi = dtlok;
        }

        @Override
        protected Boolean doInBackground(String... urls) {
            Boolean success = false;
            // Sends name, description, the locations JSON and the current IDPETABUKA, which is 0
            // for a map that has never been opened.
            String weburl = Config.urlreqsimpanpeta;
            try
            {
                URL url = new URL(weburl);
                Uri.Builder builder = new Uri.Builder().appendQueryParameter("nama",namapeta)
                        .appendQueryParameter("keterangan",keteranganpeta)
                        .appendQueryParameter("datatitik",datalokasi)
                        .appendQueryParameter("idpeta",String.valueOf(IDPETABUKA));
                String result = webkonek.konek(url,builder);
                // A reply counts only if it is non-empty and free of "Warning" and "Fatal error".
                // success then means a "pesan" was read, not that the save worked.
                if(!result.contains("Warning")&&!result.contains("Fatal error")&&!result.equals("")){
                    JSONObject reader = new JSONObject(result);
                    hasil = reader.getString("pesan");
                    success = true;
                }
            }
            catch (MalformedURLException e)
            {
                success = false;
            }
            catch (JSONException e)
            {
                e.printStackTrace();
                success = false;
            }

            return success;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            // The loader is hidden first, for every outcome.
            tutuploader();
            if(success){
                // "SUKSES" shows a toast, "NOT REGISTER" starts registration, and "ERROR SESSION"
                // logs in again and replays the save. Other "pesan" values show nothing.
                if(hasil!=null&&hasil.equals("SUKSES")){
                    Toast.makeText(getApplicationContext(),getResources().getString(R.string.simpansukses),Toast.LENGTH_SHORT).show();
                }else if(hasil!=null&&hasil.equals("NOT REGISTER")){
                    Intent katInten = new Intent(getBaseContext(), Daftaruser.class);
                    startActivity(katInten);
                }else if(hasil!=null&&hasil.equals("ERROR SESSION")){
                    Reqlogin login = new Reqlogin(MainActivity.this,getBaseContext());
                    // This array layout must match the "reqsimpanPeta" check in loginsukses.
                    login.login(new String[]{"reqsimpanPeta",namapeta,keteranganpeta,datalokasi});
                }
            }else{
                Toast.makeText(getApplicationContext(),getResources().getString(R.string.errorserver),Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Fetches one saved map by id and hands its data to bukadatapeta on the UI thread.
     */
    private class bukaPeta extends AsyncTask<String, Boolean, Boolean> {
        String hasil;
        String idpeta;
        JSONObject datapeta = new JSONObject();

        public bukaPeta(String id){
            idpeta = id;
        }

        @Override
        protected Boolean doInBackground(String... urls) {
            Boolean success = false;
            String weburl = Config.urlreqbukapeta;
            try
            {
                URL url = new URL(weburl);
                Uri.Builder builder = new Uri.Builder().appendQueryParameter("idpeta",idpeta);
                String result = webkonek.konek(url,builder);
                if(!result.contains("Warning")&&!result.contains("Fatal error")&&!result.equals("")){
                    JSONObject reader = new JSONObject(result);
                    hasil = reader.getString("pesan");
                    // data is read only for "SUKSES"; other "pesan" values still count as success,
                    // so onPostExecute can handle "ERROR SESSION".
                    if(hasil.equals("SUKSES")){
                        datapeta = reader.getJSONObject("data");
                    }
                    success = true;
                }
            }
            catch (MalformedURLException e)
            {
                success = false;
            }
            catch (JSONException e)
            {
                e.printStackTrace();
                success = false;
            }

            return success;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            tutuploader();
            if(success){
                // "SUKSES" loads the map, and "ERROR SESSION" logs in again and replays the open
                // with this id. Other "pesan" values show nothing.
                if(hasil!=null&&hasil.equals("SUKSES")){
                    if(datapeta!=null){
                        bukadatapeta(datapeta);
                    }
                }else if(hasil!=null&&hasil.equals("ERROR SESSION")){
                    Reqlogin login = new Reqlogin(MainActivity.this,getBaseContext());
                    // This array layout must match the "reqbukapeta" check in loginsukses.
                    login.login(new String[]{"reqbukapeta",idpeta});
                }
            }else{
                Toast.makeText(getApplicationContext(),getResources().getString(R.string.errorserver),Toast.LENGTH_SHORT).show();
            }
        }
    }
}
