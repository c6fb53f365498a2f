/*
 * Stores behaviors in SQLite and packs them into MD5-hashed blocks for upload. The public add,
 * load and remove methods post their work to one HandlerThread, so those operations run one at a
 * time, in the order they were posted. addBehavior appends a serialized behavior to action_log.
 * Once that log holds ten or more rows, they are packed into one BehaviorBlock in data_blocks and
 * the log is cleared. loadBlocks first packs any leftover log rows in the same way, then hands
 * every stored block to BlocksCallback. removeBlocksUpTo deletes the block with a given hash and
 * every row inserted before it.
 */
package com.melrovik.fcmbehavior.storage;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Handler;
import android.os.HandlerThread;

import com.ihs.app.framework.b_2;
import com.ihs.commons.f.i;
import com.melrovik.fcmbehavior.Behaviors;
import com.melrovik.fcmbehavior.DataBlock;
import com.nortara.tarotcard.util.AppUtils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

public class BehaviorStore {
    public interface BlocksCallback {
        void onBlocksLoaded(List<DataBlock> blocks);
    }

    /**
     * Volatile, so the double-checked locking in getInstance sees a fully constructed store.
     */
    private static volatile BehaviorStore instance;

    private static final String TAG = "b";

    private BehaviorDbHelper dbHelper;
    private SQLiteDatabase database;
    private static final char[] HEX_DIGITS = {
            '0', '1', '2', '3', '4', '5', '6', '7',
            '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'
    };
    private HandlerThread thread;
    private Handler handler;

    public static BehaviorStore getInstance() {
        if (instance == null) {
            synchronized (BehaviorStore.class) {
                if (instance == null) {
                    instance = new BehaviorStore();
                }
            }
        }
        return instance;
    }

    /**
     * Runs only through getInstance, so the database is opened and the worker thread started once
     * per process.
     */
    private BehaviorStore() {
        dbHelper = new BehaviorDbHelper(b_2.b());
        database = dbHelper.getWritableDatabase();

        thread = new HandlerThread("BEHAVIOR_DB_THREAD");
        thread.start();
        handler = new Handler(thread.getLooper());
    }

    /**
     * Returns at once; the insert runs later on the worker thread, and any exception there is only
     * printed.
     */
    public void addBehavior(final Behaviors.Behavior behavior) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    insertBehavior(behavior);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * The insert, the count check, building the block and clearing the log share one transaction,
     * so a failure partway through leaves both tables unchanged. For example, when the tenth row
     * arrives the count reaches 10, all ten rows go into one block and action_log is emptied.
     */
    private void insertBehavior(Behaviors.Behavior behavior) {
        database.beginTransaction();
        Cursor cursor = null;
        try {
            database.insert("action_log", null, behaviorValues(behavior));
            cursor = database.query("action_log", new String[]{"data"}, null, null, null, null, null);
            if (cursor != null && cursor.getCount() >= 10) {
                Behaviors.BehaviorBlock.BlockBuilder blockBuilder = Behaviors.BehaviorBlock.newBuilder();
                blockBuilder.setMuid(AppUtils.getMuid())
                        .setPackageName(b_2.b().getPackageName());
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    byte[] data = cursor.getBlob(0);
                    blockBuilder.addBehavior(Behaviors.Behavior.parseFrom(data));
                    cursor.moveToNext();
                }
                database.insert("data_blocks", null, blockValues(blockBuilder.build()));
                database.delete("action_log", null, null);
            }
            database.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            database.endTransaction();
            closeCursor(cursor);
        }
    }

    private void closeCursor(Cursor cursor) {
        if (cursor != null && !cursor.isClosed()) {
            try {
                cursor.close();
            } catch (Throwable t) {
                // Ignoring close exceptions from database cursor.
            }
        }
    }

    private ContentValues behaviorValues(Behaviors.Behavior behavior) {
        ContentValues behaviorValues = new ContentValues();
        byte[] blockData = behavior.toByteArray();
        behaviorValues.put("data", blockData);
        return behaviorValues;
    }

    /**
     * The hash is the MD5 digest of the serialized block, written as lowercase hex. prev_hash
     * comes from a call under the key data_blocks_prev_hash with the muid passed alongside, and
     * the new hash is then passed under that same key.
     */
    private ContentValues blockValues(Behaviors.BehaviorBlock block) {
        byte[] blockData = block.toByteArray();
        ContentValues blockValues = new ContentValues();
        String hexHash = md5Hex(blockData);
        blockValues.put("prev_hash", i.a().a("data_blocks_prev_hash", AppUtils.getMuid()));
        blockValues.put("data", blockData);
        blockValues.put("hash", hexHash);
        i.a().c("data_blocks_prev_hash", hexHash);
        return blockValues;
    }

    private String md5Hex(byte[] bytes) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(bytes);
            byte[] hashBytes = digest.digest();
            return toHex(hashBytes);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return null;
    }

    private static String toHex(byte[] bytes) {
        return toHexRange(bytes, 0, bytes.length);
    }

    /**
     * Each byte becomes two characters, so the buffer is sized len * 2; a 16-byte MD5 digest
     * becomes 32 characters.
     */
    private static String toHexRange(byte[] bytes, int offset, int len) {
        StringBuffer sb = new StringBuffer(len * 2);
        int max = offset + len;
        for (int idx = offset; idx < max; idx++) {
            appendHexByte(bytes[idx], sb);
        }
        return sb.toString();
    }

    /**
     * Masking before the shift keeps negative bytes in range. For example, the byte 0xAF (-81)
     * gives a high nibble of 10, which is 'a', and a low nibble of 15, which is 'f'.
     */
    private static void appendHexByte(byte b, StringBuffer sb) {
        int digit = (b & 0xF0) >> 4;
        char left = HEX_DIGITS[digit];
        char right = HEX_DIGITS[(b & 0xF)];
        sb.append(left);
        sb.append(right);
    }

    /**
     * The callback runs on the worker thread, not on the calling thread.
     */
    public void loadBlocks(final BlocksCallback callback) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                queryBlocks(callback);
            }
        });
    }

    /**
     * Leftover log rows are packed into a block first, so the result includes every recorded
     * behavior; after that, every row of data_blocks is read. setTransactionSuccessful is called
     * only when a block was written. A pass with no log rows ends the transaction without it,
     * which undoes nothing because nothing was written. If an exception occurs, the blocks parsed
     * before it are still delivered.
     */
    private void queryBlocks(BlocksCallback callback) {
        List<DataBlock> blocks = new ArrayList<>();
        database.beginTransaction();
        Cursor cursor = null;
        try {
            cursor = database.query("action_log", new String[]{"data"}, null, null, null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                Behaviors.BehaviorBlock.BlockBuilder blockBuilder = Behaviors.BehaviorBlock.newBuilder();
                blockBuilder.setMuid(AppUtils.getMuid())
                        .setPackageName(b_2.b().getPackageName());
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    byte[] data = cursor.getBlob(0);
                    blockBuilder.addBehavior(Behaviors.Behavior.parseFrom(data));
                    cursor.moveToNext();
                }
                // The cursor is closed here so the variable can be reused for the data_blocks
                // query. The later closeCursor call skips a cursor that is already closed.
                closeCursor(cursor);

                database.insert("data_blocks", null, blockValues(blockBuilder.build()));
                database.delete("action_log", null, null);
                database.setTransactionSuccessful();
            }
            closeCursor(cursor);

            cursor = database.query("data_blocks", new String[]{"prev_hash", "data", "hash"}, null, null, null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    final String prevHash = cursor.getString(0);
                    // The column indexes follow the projection order: prev_hash, data, hash.
                    final Behaviors.BehaviorBlock block = Behaviors.BehaviorBlock.parseFrom(cursor.getBlob(1));
                    final String hash = cursor.getString(2);
                    final DataBlock dataBlock = new DataBlock(prevHash, block, hash);
                    blocks.add(dataBlock);
                    cursor.moveToNext();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            database.endTransaction();
            closeCursor(cursor);
        }

        if (callback != null) {
            callback.onBlocksLoaded(blocks);
        }
    }

    /**
     * Because the delete is posted to the worker thread, it runs after any work posted earlier,
     * such as a pending loadBlocks.
     */
    public void removeBlocksUpTo(final String hash) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    deleteBlocksUpTo(hash);
                } catch (SQLiteException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Deletes the row with this hash along with every row that has a smaller _id. For example, if
     * the hash sits at _id 7, rows 1 to 7 are removed and rows from 8 on stay. When no row
     * matches, nothing is deleted and the transaction ends without being marked successful.
     */
    public void deleteBlocksUpTo(String hash) {
        database.beginTransaction();
        Cursor cursor = null;
        try {
            cursor = database.query("data_blocks", new String[]{"_id"}, "hash=?", new String[]{hash}, null, null, null);
            // Only the first matching row is used; break exits after a single delete.
            while (cursor.moveToNext()) {
                int id = cursor.getInt(0);
                database.delete("data_blocks", "_id<=?", new String[]{String.valueOf(id)});
                database.setTransactionSuccessful();
                break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            database.endTransaction();
            closeCursor(cursor);
        }
    }

}
