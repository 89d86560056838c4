/*
 * Creates and versions the SQLite file behind CollectDao's collect table; the one-argument
 * constructor fixes the file name and the version.
 */
package com.drasato.sq.db.helper;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.support.annotation.Nullable;

import com.drasato.sq.db.DbConstants;

public class CollectDbHelper extends SQLiteOpenHelper {
    private static final String TAG = "CollectDBHelper";
    public static final String DB_NAME = "base_db_manager.db";
    /**
     * Raising this value makes SQLiteOpenHelper call onUpgrade on the next open, which drops the
     * table together with its saved items.
     */
    public static final int DB_VERSION = 1;

    public CollectDbHelper(@Nullable Context paramContext) {
        this(paramContext, DB_NAME, null, DB_VERSION);
    }

    public CollectDbHelper(@Nullable Context context, @Nullable String name, @Nullable SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        try {
            // "if not exists" makes a repeat call harmless. tid is UNIQUE, so a second insert of
            // the same tid fails, which is why CollectDao checks before it saves.
            db.execSQL("create table if not exists " + DbConstants.TABLE_NAME
                    + "(_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "coupon_price varchar(10),img_url varchar(200),nowprice varchar(10),"
                    + "pc_click_url varchar(200),price varchar(10),rate varchar(10),tid varchar(20) UNIQUE,"
                    + "title varchar(200),type varchar(10),volume integer,yprice varchar(10),isvideo integer"
                    + ",videom4v varchar(200),videoogv varchar(200),videowebmv varchar(200),start_time integer"
                    + ",end_time integer,cid integer,seo_keys varchar(200),item_url varchar(200))"
            );
        } catch (SQLException e) {
            // An SQL error here is printed rather than rethrown.
            e.printStackTrace();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The table is dropped and recreated here, so after a version bump the table exists again
        // with the current schema.
        if (newVersion != oldVersion){
            db.execSQL("DROP TABLE IF EXISTS " + DbConstants.TABLE_NAME);
            onCreate(db);
        }

    }
}
