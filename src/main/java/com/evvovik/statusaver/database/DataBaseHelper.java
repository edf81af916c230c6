/*
 * Keeps one SQLite table of rows keyed by a date string, each holding a count and an updated-at
 * value, all stored as text. Callers look a date up with checkDate, notifCount or notifTime, add a
 * row with insertData, or change a row's fields with updateCount and updateTime. Every method
 * opens its own database handle and closes it before returning, so no connection is held between
 * calls.
 */
package com.evvovik.statusaver.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DataBaseHelper extends SQLiteOpenHelper {

    public static final String DATABASE_NAME = "status";
    public static final String COL_ID = "id";
    public static final String COL_Counts = "counts";
    public static final String COL_Today_Date = "today_date";
    public static final String COL_Updated_At = "updated_at";
    public static final String TABLE_NAME = "status_table";
    /**
     * id is INTEGER PRIMARY KEY, so SQLite assigns it when insertData leaves it out; counts is
     * TEXT, so callers pass and get back strings.
     */
    private static final String CREATE_TABLE = "CREATE TABLE "
            + TABLE_NAME + "("
            + COL_ID + " INTEGER PRIMARY KEY,"
            + COL_Counts + " TEXT,"
            + COL_Today_Date + " TEXT,"
            + COL_Updated_At + " TEXT" + ")";


    public DataBaseHelper(Context context) {
        // Version 1; raising this number runs onUpgrade, which deletes every stored row.
        super(context, DATABASE_NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Upgrades keep no data: the table is dropped and rebuilt empty.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(db);
    }

    public void insertData(String count, String date, String time) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues contentValues = new ContentValues();
        contentValues.put(COL_Counts, count);
        contentValues.put(COL_Today_Date, date);
        contentValues.put(COL_Updated_At, time);
        // Nothing checks whether the date already has a row, so calling this twice for one date
        // stores two rows; the lookups below then read the first one the cursor returns.
        db.insert(TABLE_NAME, null, contentValues);
        Log.e("Data:::",contentValues.toString());

        db.close();
    }

    public String notifCount(String date) {
        SQLiteDatabase db = this.getReadableDatabase();
        // The date is bound as a query argument; only the first matching row's counts is returned.
        Cursor cursor = db.rawQuery("select * from "+TABLE_NAME+" Where today_date=?", new String[]{String.valueOf(date)});

        if (cursor.moveToFirst()) {
            do {
                String today_date = cursor.getString(cursor.getColumnIndex(COL_Today_Date));
                Log.e("TodayDate::",today_date);
                if (today_date.equalsIgnoreCase(date)) {
                    String counts = cursor.getString(cursor.getColumnIndex(COL_Counts));
                    cursor.close();
                    db.close();
                    return counts;
                }
            } while (cursor.moveToNext());

        }
        cursor.close();
        db.close();
        // With no row for the date this returns the string "0", which looks the same as a stored
        // count of "0".
        return "0";
    }

    public String notifTime(String date) {
        SQLiteDatabase db = this.getReadableDatabase();
        // Same lookup as notifCount, but it returns updated_at, again falling back to "0".
        Cursor cursor = db.rawQuery("select * from "+TABLE_NAME+" Where today_date=?", new String[]{String.valueOf(date)});

        if (cursor.moveToFirst()) {
            do {
                String today_date = cursor.getString(cursor.getColumnIndex(COL_Today_Date));
                Log.e("TodayDate::",today_date);
                if (today_date.equalsIgnoreCase(date)) {
                    String updatedAt = cursor.getString(cursor.getColumnIndex(COL_Updated_At));
                    cursor.close();
                    db.close();
                    return updatedAt;
                }
            } while (cursor.moveToNext());

        }
        cursor.close();
        db.close();
        return "0";
    }

    public Boolean checkDate(String date) {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery("select * from "+TABLE_NAME+" Where today_date=?", new String[]{String.valueOf(date)});

        if (cursor.moveToFirst()) {
            do {
                // Index 2 is today_date because select * returns the columns in CREATE_TABLE
                // order: id, counts, today_date, updated_at.
                String today_date = cursor.getString(2);
                if (today_date.equalsIgnoreCase(date)) {
                    cursor.close();
                    db.close();
                    return true;
                }
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return false;
    }

    public void updateCount(String todayDate, String count) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues args = new ContentValues();
        args.put(COL_Counts, count);
        // Changes counts on every row with this date; if none exists nothing is written and no row
        // is inserted.
        db.update(TABLE_NAME, args, "today_date = ?", new String[]{todayDate});
        db.close();
    }

    public void updateTime(String todayDate, String updated_time) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues args = new ContentValues();
        args.put(COL_Updated_At, updated_time);
        // Like updateCount, this touches only updated_at, on every row with the date.
        db.update(TABLE_NAME, args, "today_date = ?", new String[]{todayDate});
        db.close();
    }


}
