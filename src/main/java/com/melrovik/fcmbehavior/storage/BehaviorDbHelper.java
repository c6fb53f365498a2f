/*
 * Creates behavior.db at schema version 1 with two tables: action_log holds single serialized
 * behaviors, and data_blocks holds serialized batches together with a prev_hash and a hash.
 */
package com.melrovik.fcmbehavior.storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class BehaviorDbHelper extends SQLiteOpenHelper {
    public BehaviorDbHelper(Context context) {
        super(context, "behavior.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        String actionLogTable = "CREATE TABLE action_log (_id INTEGER PRIMARY KEY AUTOINCREMENT, data BLOB NOT NULL);";
        db.execSQL(actionLogTable);
        // deleteBlocksUpTo relies on the AUTOINCREMENT _id growing with each insert, so that a
        // smaller id means an earlier block.
        String dataBlocksTable = "CREATE TABLE data_blocks (_id INTEGER PRIMARY KEY AUTOINCREMENT, prev_hash TEXT NOT NULL, data BLOB NOT NULL, hash TEXT NOT NULL);";
        db.execSQL(dataBlocksTable);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
