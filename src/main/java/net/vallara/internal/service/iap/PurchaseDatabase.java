/*
 * Stores purchases and subscription details in a local SQLite database with two tables, payment
 * and payment_detail, each keyed by sku. Both tables are created if absent each time the database
 * is opened, not in onCreate. Reads go straight through the helper, while writes and deletes are
 * serialized on this instance's lock. Rows are turned back into PurchaseRecord and
 * SubscriptionPurchase objects, and rows whose stored JSON fails to parse are skipped.
 */
package net.vallara.internal.service.iap;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import net.vallara.api.purchase.PurchaseCenter;
import net.vallara.api.purchase.PurchaseRecord;
import net.vallara.api.purchase.SubscriptionPurchase;
import net.vallara.internal.service.utils.Logger;
import net.vallara.internal.service.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

final class PurchaseDatabase {

    private final Logger logger;

    /**
     * Guards writes only; reads take no lock.
     */
    private final Object lock = new Object();

    private final SQLiteOpenHelper helper;

    PurchaseDatabase(Context context) {
        logger = new Logger(PurchaseDatabase.class.getSimpleName());
        // Version 1, with onCreate and onUpgrade left empty; the schema is set up in onOpen.
        helper = new SQLiteOpenHelper(context, "acb_service_iap.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
            }

            @SuppressWarnings("SpellCheckingInspection")
            @Override
            public void onOpen(SQLiteDatabase db) {
                super.onOpen(db);
                // Because the statements use IF NOT EXISTS, running them on every open is harmless
                // and ensures both tables exist before any query, whether the file is new or old.
                String[] statements = {"CREATE TABLE IF NOT EXISTS `payment` "
                        + "(`sku` TEXT NOT NULL,"
                        + "`state` TEXT NOT NULL,"
                        + "`item_type` TEXT NOT NULL,"
                        + "`purchase_info` TEXT NOT NULL,"
                        + "`signature` TEXT NOT NULL,"
                        + "`google_account` TEXT NOT NULL,"
                        + "`google_event_id` INTEGER NOT NULL,"
                        + "`last_verify_time` INTEGER NOT NULL,"
                        + "PRIMARY KEY (`sku`))",
                        "CREATE TABLE IF NOT EXISTS `payment_detail` "
                                + "(`sku` TEXT NOT NULL PRIMARY KEY,"
                                + "`data` TEXT NOT NULL)"
                };
                for (String sql : statements) {
                    logger.log("exec:", sql);
                    db.execSQL(sql);
                }
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    /**
     * Rebuilds a PurchaseRecord from the cursor's current row by column name. Only JSONException
     * from purchase_info is declared; PurchaseStatus.valueOf throws IllegalArgumentException for a
     * state string that names no enum constant.
     */
    private PurchaseRecord readPurchase(Cursor cursor) throws JSONException {
        final String raw = cursor.getString(cursor.getColumnIndex("purchase_info"));
        JSONObject purchaseInfo = new JSONObject(raw);
        PurchaseRecord purchase = new PurchaseRecord(cursor.getString(cursor.getColumnIndex("item_type")),
                purchaseInfo, raw, cursor.getString(cursor.getColumnIndex("signature")),
                cursor.getString(cursor.getColumnIndex("google_account")),
                cursor.getLong(cursor.getColumnIndex("google_event_id")));
        purchase.setVerifiedAt(cursor.getLong(cursor.getColumnIndex("last_verify_time")));
        purchase.setState(PurchaseCenter.PurchaseStatus.valueOf(cursor.getString(cursor.getColumnIndex("state"))));
        return purchase;
    }

    /**
     * Returns an empty list for an empty table; a row with bad JSON is logged and left out while
     * the remaining rows are still read.
     */
    ArrayList<PurchaseRecord> getAllPurchases() {
        SQLiteDatabase database = helper.getReadableDatabase();
        Cursor cursor = database.rawQuery("SELECT * FROM `payment`", new String[]{});

        ArrayList<PurchaseRecord> purchases = new ArrayList<>();
        if (cursor.moveToFirst()) {
            do {
                try {
                    purchases.add(readPurchase(cursor));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } while (cursor.moveToNext());
        }
        cursor.close();
        return purchases;
    }

    /**
     * Null when no row has this sku; only the state column is read.
     */
    PurchaseCenter.PurchaseStatus getPurchaseState(String sku) {
        SQLiteDatabase database = helper.getReadableDatabase();
        Cursor cursor = database.rawQuery("SELECT `state` FROM `payment` WHERE `sku`=?", new String[]{sku});
        PurchaseCenter.PurchaseStatus result = null;
        if (cursor.moveToFirst()) {
            result = PurchaseCenter.PurchaseStatus.valueOf(cursor.getString(cursor.getColumnIndex("state")));
        }
        cursor.close();
        return result;
    }

    /**
     * Null when no row matches or its purchase_info is not valid JSON.
     */
    PurchaseRecord getPurchase(String sku) {
        SQLiteDatabase database = helper.getReadableDatabase();
        Cursor cursor = database.rawQuery("SELECT * FROM `payment` WHERE `sku`=?", new String[]{sku});
        PurchaseRecord purchase = null;
        if (cursor.moveToFirst()) {
            try {
                purchase = readPurchase(cursor);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        cursor.close();
        return purchase;
    }

    /**
     * REPLACE removes any row with the same sku primary key before inserting, so saving is also
     * updating. Values are bound by position, so their order has to follow the table's column
     * order.
     */
    void savePurchase(PurchaseRecord purchase, PurchaseCenter.PurchaseStatus status) {
        Object[] args = new Object[]{
                purchase.getProductId(), status.toString(), purchase.getRawData(),
                StringUtils.valueOrDefault(purchase.getSignature(), ""),
                StringUtils.valueOrDefault(purchase.getReceiptData(), ""),
                StringUtils.valueOrDefault(purchase.getExtraInfo(), ""),
                purchase.getFetchTime(), purchase.getVerifiedAt()
        };
        // The values are gathered before taking the lock, which covers only the write.
        synchronized (lock) {
            SQLiteDatabase database = helper.getWritableDatabase();
            database.execSQL("REPLACE INTO `payment` VALUES(?,?,?,?,?,?,?,?)", args);
        }
    }

    /**
     * Removes the sku from both tables under one hold of the lock, though not in one transaction;
     * a missing row is not an error.
     */
    void deletePurchase(String sku) {
        synchronized (lock) {
            String[] statements = new String[]{
                    "DELETE FROM `payment` WHERE `sku`=?",
                    "DELETE FROM `payment_detail` WHERE `sku`=?"
            };
            SQLiteDatabase database = helper.getWritableDatabase();
            for (String statement : statements) {
                SQLiteStatement sql = database.compileStatement(statement);
                sql.bindString(1, sku);
                sql.executeUpdateDelete();
            }
        }
    }

    /**
     * Maps sku to detail for every row of payment_detail, skipping rows with bad JSON.
     */
    HashMap<String, SubscriptionPurchase> getAllDetails() {
        HashMap<String, SubscriptionPurchase> details = new HashMap<>();
        SQLiteDatabase database = helper.getReadableDatabase();
        Cursor cursor = database.rawQuery("SELECT * FROM `payment_detail`", new String[]{});
        if (cursor.moveToFirst()) {
            do {
                String sku = cursor.getString(cursor.getColumnIndex("sku"));
                String data = cursor.getString(cursor.getColumnIndex("data"));
                try {
                    JSONObject json = new JSONObject(data);
                    SubscriptionPurchase detail = new SubscriptionPurchase(json);
                    details.put(sku, detail);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } while (cursor.moveToNext());
        }
        cursor.close();
        return details;
    }

    /**
     * Stores the detail's JSON under its sku, replacing any earlier entry.
     */
    void saveDetail(String sku, SubscriptionPurchase detail) {
        Object[] args = new Object[]{
                sku, detail.getJson()
        };
        synchronized (lock) {
            SQLiteDatabase database = helper.getWritableDatabase();
            database.execSQL("REPLACE INTO `payment_detail` VALUES(?,?)", args);
        }
    }
}
