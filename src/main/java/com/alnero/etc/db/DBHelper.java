/*
 * Opens the app's SQLite database through one shared helper, creating a single message table on
 * first use and emptying it when the schema version rises. Callers can reach it only through
 * getInstens, because the constructor is private.
 */
package com.alnero.etc.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {

    /**
     * Holds the one helper instance, created lazily on the first getInstens call and reused on
     * every later call.
     */
    private static DBHelper dbhelper;

    public static DBHelper getInstens(Context context) {
        if (dbhelper == null) {
            dbhelper = new DBHelper(context);
        }
        return dbhelper;
    }

    /**
     * The database file name and schema version 2 are fixed here; raising the version number makes
     * SQLite run onUpgrade.
     */
    private DBHelper(Context context) {
        super(context, "etc_class_datebase.db", null, 2);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        String sql = "create table if not exists msgclasstable(_id integer primary key autoincrement," +
                "classtabledata text,userID varchar2,type varchar2)";
        db.execSQL(sql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // On an upgrade the table is kept but every row is deleted, so all stored messages are
        // discarded.
        if(newVersion > oldVersion){
            if(db != null){
                db.execSQL("DELETE  FROM msgclasstable");
            }
        }
    }
}
