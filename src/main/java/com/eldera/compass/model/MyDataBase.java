/*
 * Wraps one SQLite table of saved places. Rows are inserted from HistoryObject, read back as
 * cursors the caller must close, and deleted by their autoincrement key. Coordinates are kept as
 * text.
 */
package com.eldera.compass.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.eldera.compass.object.HistoryObject;

/**
 * The history of places: one table, one row a place, favourites flagged.
 */
public class MyDataBase extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "compass_history.db";
    private static final int DATABASE_VERSION = 1;
    private static final String TABLE_HISTORY = "history";

    /**
     * Column names, also used by readers to look up cursor columns.
     */
    public static String stt = "stt";
    public static String time_record = "time_record";
    public static String address_name = "address_name";
    public static String latitude = "latitude";
    public static String longitude = "longitude";
    public static String favorite = "favorite";

    public MyDataBase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE_HISTORY + " (" + stt + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + time_record + " TEXT, " + address_name + " TEXT, " + latitude + " TEXT, "
                + longitude + " TEXT, " + favorite + " INTEGER DEFAULT 0)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change drops the table, so every saved place, favourites included, is lost.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_HISTORY);
        onCreate(db);
    }

    /**
     * All rows, newest first.
     */
    public Cursor getHistoryData() {
        // stt is AUTOINCREMENT, so descending key order is insertion order reversed.
        return getReadableDatabase().query(TABLE_HISTORY, null, null, null, null, null, stt + " DESC");
    }

    /**
     * The rows stored for one point; the values are compared as the text they were stored with.
     */
    public Cursor selectHistoryData(String lat, String lng) {
        // Matching is exact on text: a point stored as "10.5" is not found with "10.50", so pass
        // the form insertHistoryData writes, "" + double.
        return getReadableDatabase().query(TABLE_HISTORY, null, latitude + " = ? AND " + longitude + " = ?",
                new String[]{lat, lng}, null, null, null);
    }

    /**
     * Adds a row; the key is given by the table, not taken from the object.
     */
    public long insertHistoryData(HistoryObject object) {
        ContentValues values = new ContentValues();
        values.put(time_record, object.getTime());
        values.put(address_name, object.getAddress());
        // "" + double uses Double.toString, e.g. 10.5 becomes "10.5"; HistoryFragment parses it
        // back with Double.valueOf.
        values.put(latitude, "" + object.getLatitude());
        values.put(longitude, "" + object.getLongitude());
        values.put(favorite, object.getFavorite());
        // Returns the new row id, or -1 when the insert fails.
        return getWritableDatabase().insert(TABLE_HISTORY, null, values);
    }

    public void deleteHistoryItem(int key) {
        // A key with no matching row deletes nothing.
        getWritableDatabase().delete(TABLE_HISTORY, stt + " = ?", new String[]{String.valueOf(key)});
    }

    public void deleteHistoryItem(HistoryObject object) {
        deleteHistoryItem(object.getStt());
    }
}
