/*
 * Defines the local_video.db schema: one data_video table, which onCreate builds when the database
 * file does not yet exist. LocalVideoStore reads and writes these columns by the same names,
 * including bunlde_id, so any rename here must be repeated there. Only click_num and show_num may
 * be null.
 */
package com.nortara.tarotcard.gemstone;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class LocalVideoDbHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "local_video.db";
    private static final int DB_VERSION = 1;

    public LocalVideoDbHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE data_video (_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "url TEXT NOT NULL, " +
                "bunlde_id TEXT NOT NULL, " +
                "link_url TEXT NOT NULL, " +
                "file_path TEXT NOT NULL, " +
                "click_num INTEGER, " +
                "show_num INTEGER " +
                ");");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
