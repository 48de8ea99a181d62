/*
 * Keeps key-value settings in one SQLite table whose kode column is unique. One shared helper is
 * built from the application context. getsetting reads a value through loadAssoc, while
 * ubahSetting and hapusSetting write through query. getdata and loadAssoc turn cursor rows into
 * maps keyed by column name, reading every value as a string.
 */
package com.syvavex.pendukung;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DatabaseHelper extends SQLiteOpenHelper {

    private static final int DATABASE_VERSION = 1;

    private static final String TABLE_SETTING = "tb_setting";

    private static final String DATABASE_NAME = "syvavex.db";

    /**
     * Shared instance, created on first use by getInstance.
     */
    private static DatabaseHelper sInstance;

    public static DatabaseHelper getInstance(Context context) {
        if (sInstance == null) {
            // The application context lets the cached helper outlive any single activity without
            // holding on to it.
            sInstance = new DatabaseHelper(context.getApplicationContext());
        }
        return sInstance;
    }

    private DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        // UNIQUE on kode is what lets INSERT OR REPLACE in ubahSetting overwrite an existing key
        // instead of adding a second row.
        String CREATE_SETTING_TABLE = "CREATE TABLE "
                + TABLE_SETTING + " ("
                + "id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
                + "kode VARCHAR( 40 ) UNIQUE,"
                + "setting TEXT)";
        db.execSQL(CREATE_SETTING_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change discards every stored setting and recreates an empty table.
        db.execSQL("DROP TABLE IF EXISTS "+TABLE_SETTING);

        onCreate(db);
    }

    public String getsetting(String kode) {
        SQLiteDatabase db = this.getReadableDatabase();
        // NONE is the sentinel that callers compare against to detect a missing key. It stays
        // because loadAssoc returns an empty map when no row matches.
        String setting="NONE";
        String query=  "SELECT setting FROM "+TABLE_SETTING+" WHERE kode=?";

        HashMap<String, String> dataset=new HashMap<String, String>();
        dataset=loadAssoc(query,new String[]{kode});
        if(dataset.get("setting")!=null) {
            setting = dataset.get("setting");
        }
        return setting;
    }

    /**
     * Upsert: writing key modemap twice leaves one row holding the latest value, since kode is
     * unique.
     */
    public Boolean ubahSetting(String ky,String val) {
        String qr=  "INSERT OR REPLACE into "+TABLE_SETTING+" (kode, setting) VALUES(?,?)";
        return query(qr,new String[]{ky,val});
    }

    public Boolean hapusSetting(String ky) {
        String qr=  "DELETE FROM "+TABLE_SETTING+" where kode=?";
        return query(qr,new String[]{ky});
    }

    /**
     * Binds each element as a string at positions 1..n in order, so dt must match the
     * placeholders. The result is true whenever no exception is thrown.
     */
    public Boolean query(String qr,String[] dt) {
        SQLiteDatabase db = this.getReadableDatabase();
        SQLiteStatement stmt = db.compileStatement(qr);
        if(dt.length>0){
            for(int i=0;i<dt.length;i++){
                stmt.bindString(i+1,dt[i]);
            }
        }
        stmt.executeInsert();
        stmt.close();

        return true;
    }

    /**
     * Returns one map per row in cursor order, or an empty list when nothing matches.
     */
    public List<HashMap<String, String>> getdata(String qr,String[] dt) {
        List<HashMap<String, String>> data = new ArrayList<HashMap<String, String>>();

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery(qr, dt);
        if(c.getCount()>0) {
            c.moveToFirst();
            int num = c.getColumnCount();
            for (int i = 0; i < c.getCount(); i++) {
                HashMap<String, String> dth = new HashMap<String, String>();
                for (int n = 0; n < num; n++) {
                    String colname = c.getColumnName(n);
                    dth.put(colname, c.getString(c.getColumnIndex(colname)));
                }
                data.add(dth);
                c.moveToNext();
            }
        }
        c.close();
        return data;
    }

    /**
     * Reads only the first row. Further rows are ignored, and no rows gives an empty map.
     */
    public HashMap<String, String> loadAssoc(String qr,String[] dt) {
        HashMap<String, String> data = new HashMap<String, String>();

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery(qr, dt);
        if(c.getCount()>0) {
            c.moveToFirst();
            int num = c.getColumnCount();
            for (int n = 0; n < num; n++) {
                String colname = c.getColumnName(n);
                data.put(colname, c.getString(c.getColumnIndex(colname)));
            }
        }
        c.close();
        return data;
    }
}
