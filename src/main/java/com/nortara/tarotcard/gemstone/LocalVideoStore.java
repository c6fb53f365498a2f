/*
 * Persists LocalVideo records in the data_video table of a database opened once through
 * LocalVideoDbHelper. Saves, removals and count updates are posted to a private handler thread and
 * run in order, each in its own transaction. Their exceptions are printed and swallowed, so
 * callers never see a failure. loadVideos instead runs synchronously on the caller's thread and
 * returns a fresh map keyed by url. Because writes are queued, a load that runs soon after a write
 * may not see it yet.
 */
package com.nortara.tarotcard.gemstone;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class LocalVideoStore {

    /**
     * Double-checked locking on a volatile field opens the database and starts the thread only
     * once.
     */
    private volatile static LocalVideoStore instance;
    private SQLiteDatabase database;
    private Handler handler;

    public static LocalVideoStore getInstance() {
        if (instance == null) {
            synchronized (LocalVideoStore.class) {
                if (instance == null) {
                    instance = new LocalVideoStore();
                }
            }
        }

        return instance;
    }

    /**
     * The writable database opens in the constructor, so the first getInstance call does disk work
     * on whichever thread makes it.
     */
    private LocalVideoStore() {
        database = (new LocalVideoDbHelper(com.ihs.app.framework.b_2.b())).getWritableDatabase();

        final HandlerThread handlerThread = new HandlerThread(getClass().getName());
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());
    }

    public void saveVideo(final LocalVideo video) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    insertVideo(video);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * setTransactionSuccessful is reached only if insert does not throw, so endTransaction commits
     * on success and rolls back otherwise. The schema has no unique constraint on url, so
     * inserting the same url twice yields two rows.
     */
    private void insertVideo(LocalVideo video) {
        database.beginTransaction();
        try {
            database.insert("data_video", null, toContentValues(video));
            database.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            database.endTransaction();
        }
    }

    public void removeVideo(final String url) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    deleteVideo(url);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Deletes every row whose url matches; a url with no match changes nothing.
     */
    private void deleteVideo(String url) {
        database.beginTransaction();
        try {
            database.delete("data_video", "url = ?",
                    new String[]{url});
            database.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            database.endTransaction();
        }
    }

    public void updateCounts(final int clickNum, final int showNum, final String videoUrl) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    applyCounts(clickNum, showNum, videoUrl);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * An empty or null url updates every row, which chooseVideo's daily reset uses with (0, 0,
     * ""). Otherwise only rows with a matching url change.
     */
    private void applyCounts(int clickNum, int showNum, String url) {
        database.beginTransaction();

        ContentValues cv = new ContentValues();
        cv.put("click_num", clickNum);
        cv.put("show_num", showNum);

        try {
            if (TextUtils.isEmpty(url)) {
                database.update("data_video", cv, null, null);
            } else {
                database.update("data_video", cv, "url = ?",
                        new String[]{url});
            }

            database.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Reads every row by column name, so the names must match LocalVideoDbHelper's schema,
     * bunlde_id included. Rows that share a url collapse into one entry, with the later row read
     * overwriting the earlier. An error keeps whatever was read so far, and the map is still
     * returned; an empty table gives an empty map.
     */
    public Map<String, LocalVideo> loadVideos() {
        Map<String, LocalVideo> videoMap = new HashMap<>();

        database.beginTransaction();
        Cursor cursor = null;
        try {
            cursor = database.query("data_video", null, null, null, null, null, null);
            if (null != cursor && cursor.getCount() > 0) {
                cursor.moveToFirst();

                while (!cursor.isAfterLast()) {
                    LocalVideo video = new LocalVideo();
                    video.url = cursor.getString(cursor.getColumnIndex("url"));
                    video.bundleId = cursor.getString(cursor.getColumnIndex("bunlde_id"));
                    video.linkUrl = cursor.getString(cursor.getColumnIndex("link_url"));
                    video.filePath = cursor.getString(cursor.getColumnIndex("file_path"));
                    video.clickNum = cursor.getInt(cursor.getColumnIndex("click_num"));
                    video.showNum = cursor.getInt(cursor.getColumnIndex("show_num"));
                    videoMap.put(video.url, video);
                    cursor.moveToNext();
                }
            }

            database.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            database.endTransaction();
            // The cursor is closed after the transaction ends, including when reading failed
            // partway through.
            closeCursor(cursor);
        }

        return videoMap;
    }

    /**
     * Covers all six data columns; _id is left for the database to assign.
     */
    private ContentValues toContentValues(LocalVideo video) {
        ContentValues values = new ContentValues();
        values.put("url", video.url);
        values.put("bunlde_id", video.bundleId);
        values.put("link_url", video.linkUrl);
        values.put("file_path", video.filePath);
        values.put("click_num", video.clickNum);
        values.put("show_num", video.showNum);
        return values;
    }

    /**
     * Accepts null and already-closed cursors and ignores any error raised while closing.
     */
    private void closeCursor(Cursor cursor) {
        if (null == cursor) {
            return;
        }
        if (!cursor.isClosed()) {
            try {
                cursor.close();
            } catch (Throwable e) {
            }
        }
    }

}
