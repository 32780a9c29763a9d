/*
 * Keeps trip records in one SQLite table, STATS, whose rows hold an integer key, a date text and
 * an info text. add inserts a row, getRecords reads every row into a list of string maps keyed
 * "PrimeNumber", "Date" and "Info", deleteRec removes one row by key and delete empties the table.
 * Each method opens the database itself through the helper.
 */
package com.renrovo.records;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;

public class DataBase extends SQLiteOpenHelper {
    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "TravelRec";

    private static final String TABLE_STATS = "STATS";

    /**
     * The column is declared INTEGER PRIMARY KEY, so SQLite fills it with the row id on insert;
     * add never sets it.
     */
    private static final String PrimeNumber = "PrimeNum";
    private static final String Info = "Info";
    private static final String DATE = "date";

    
    public DataBase(Context context ) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    // Creating Tables
    @Override
    public void onCreate(SQLiteDatabase db) {
            // Runs only when the database file does not exist yet.
            String  CREATE_STATS_TABLE = "CREATE TABLE " + TABLE_STATS + "(" +PrimeNumber  + " INTEGER PRIMARY KEY,"
                    + DATE + " TEXT,"+ Info  + " TEXT" + ")";
            db.execSQL(CREATE_STATS_TABLE);


    }

    // Upgrading database
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drop older table if existed
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_STATS);

        // Create tables again
        onCreate(db);
    }
public void delete(){
 SQLiteDatabase db=this.getWritableDatabase();
 // A null where clause removes every row but keeps the table.
 db.delete(TABLE_STATS,null,null);
 db.close();
}
    public void add(String date,String info){
        SQLiteDatabase db=this.getWritableDatabase();

        ContentValues contentValues=new ContentValues();
        contentValues.put(DATE,date);
        contentValues.put(Info,info);

        // The row id returned by insert is not kept; callers learn the key only through
        // getRecords.
        db.insert(TABLE_STATS,null,contentValues);
        db.close();
    }

    /**
     * primeNum is the key as text, taken from the list row. SQLite compares it numerically against the
     * integer column. A key with no row deletes nothing.
     */
    public void deleteRec(String primeNum){
        SQLiteDatabase db=this.getWritableDatabase();

        db.delete(TABLE_STATS,PrimeNumber+"=?",new String[]{String.valueOf(primeNum)});
    }

    public ArrayList<HashMap<String,String>> getRecords(){
        ArrayList<HashMap<String, String>> records = new ArrayList<HashMap<String, String>>();
        String[] columns={PrimeNumber,DATE,Info};
        SQLiteDatabase db = getReadableDatabase();//get data from data base
        Cursor c=db.query(TABLE_STATS,columns,null,null,null,null,null);
        int DateIndex =c.getColumnIndex(DATE);
        int InfoIndex=c.getColumnIndex(Info);
        int PrimeIndex=c.getColumnIndex(PrimeNumber);
        // On an empty table moveToFirst finds nothing and isAfterLast is true, so an empty list is
        // returned.
        for (c.moveToFirst();!c.isAfterLast();c.moveToNext()) {

            HashMap<String, String> map = new HashMap<String, String>();
                    map.put("Date", c.getString(DateIndex));
                    map.put("Info", c.getString(InfoIndex));
            // The integer key is read as text, so key 7 becomes "7", the string that the list
            // shows and later hands to deleteRec.
            map.put("PrimeNumber",c.getString(PrimeIndex));
            records.add(map);
        }
                c.close();
                db.close();

         return records;
    }


    }
