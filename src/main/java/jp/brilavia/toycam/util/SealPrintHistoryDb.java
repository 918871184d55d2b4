/*
 * SQLite store for seal print orders. The static helpers each open a new helper on the given
 * Context, and each private operation opens the database and closes it before returning. Arrays
 * are stored as colon-joined text: thumbnails as written, and order counts as their decimal
 * values. queryAll splits them back. The schema is version 1 and onUpgrade does nothing.
 */
package jp.brilavia.toycam.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;
import android.text.TextUtils;

import java.util.ArrayList;

public class SealPrintHistoryDb extends SQLiteOpenHelper {
    private static final Logger log = new Logger(SealPrintHistoryDb.class);
    private static final String DB_NAME = "SealPrint";
    private static final String HISTORY_TABLE = "SealPrintHistory";
    private static final String COL_ORDER_ID = "order_id";
    private static final String COL_THUMBNAILS = "thumbnails";
    private static final String COL_ORDER_COUNTS = "order_counts";
    private static final String COL_TIMESTAMP = "timestamp";
    private static final String COL_STATUS = "status";

    public SealPrintHistoryDb(Context context) {
        // Version 1: the table is created once in onCreate, and onUpgrade leaves it unchanged.
        super(context, DB_NAME, null, 1);
    }

    /**
     * Wraps the CREATE TABLE in a transaction so a failed statement leaves no partial schema.
     */
    public void onCreate(SQLiteDatabase db) {
        try {
            db.beginTransaction();
            StringBuilder sql = new StringBuilder("create table ");
            sql.append(HISTORY_TABLE).append(" (");
            sql.append(BaseColumns._ID).append(" integer primary key,");
            sql.append(COL_ORDER_ID).append(" text,");
            sql.append(COL_THUMBNAILS).append(" text,");
            sql.append(COL_ORDER_COUNTS).append(" text,");
            sql.append(COL_TIMESTAMP).append(" integer,");
            sql.append(COL_STATUS).append(" integer");
            sql.append(")");
            db.execSQL(sql.toString());
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {}

    /**
     * Updates every row whose order_id matches, so duplicate order IDs all get the new status.
     */
    private void updateStatus(OrderInfo order) {
        ContentValues values = new ContentValues();
        values.put(COL_STATUS, order.status);
        SQLiteDatabase db = getWritableDatabase();
        String where = COL_ORDER_ID+"=?";
        db.update(HISTORY_TABLE, values, where, new String[] { order.orderId });
        db.close();
    }

    /**
     * Nothing checks for an existing order_id, so saving the same order twice adds a second row.
     */
    private void insertOrder(String orderId, String[] thumbnails, int[] orderCounts, long timestamp, int status) {
        ContentValues values = new ContentValues();
        values.put(COL_ORDER_ID, orderId);
        // Thumbnail strings must not contain ':' or they come back split apart from queryAll.
        values.put(COL_THUMBNAILS, TextUtils.join(":", thumbnails));
        int len = orderCounts.length;
        String counts = "";
        // Example: counts {2, 1, 3} are stored as "2:1:3"; an empty array is stored as "".
        if (len != 0) {
            StringBuilder builder = new StringBuilder(Integer.toString(orderCounts[0]));
            for (int i = 1; i < len; ++i) {
                builder.append(":").append(orderCounts[i]);
            }
            counts = builder.toString();
        }
        values.put(COL_ORDER_COUNTS, counts);
        values.put(COL_TIMESTAMP, timestamp);
        values.put(COL_STATUS, status);
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            db.insert(HISTORY_TABLE, null, values);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            db.close();
        }
    }

    /**
     * Returns one OrderInfo for each row. No ORDER BY is given, so row order is whatever SQLite
     * returns.
     */
    private ArrayList queryAll() {
        SQLiteDatabase db = getWritableDatabase();
        Cursor cursor = db.query(HISTORY_TABLE, null, null, null, null, null, null);
        ArrayList list = new ArrayList();
        try {
            if (cursor.moveToFirst()) {
                int orderId = cursor.getColumnIndex(COL_ORDER_ID);
                int thumbnails = cursor.getColumnIndex(COL_THUMBNAILS);
                int orderCounts = cursor.getColumnIndex(COL_ORDER_COUNTS);
                int timestamp = cursor.getColumnIndex(COL_TIMESTAMP);
                int status = cursor.getColumnIndex(COL_STATUS);
                do {
                    int[] counts = null;
                    String countList = cursor.getString(orderCounts);
                    // TextUtils.split returns an empty array for an empty string, so an order
                    // saved with no counts comes back as an empty int array.
                    String[] countStrings = TextUtils.split(countList, ":");
                    int len = countStrings.length;
                    counts = new int[countStrings.length];
                    while (len > 0) {
                        --len;
                        try {
                            counts[len] = Integer.parseInt(countStrings[len]);
                        } catch (NumberFormatException e) {
                            // A count that cannot be parsed is read as 1.
                            counts[len] = 1;
                        }
                    }
                    list.add(new OrderInfo(this,
                            cursor.getString(orderId),
                            TextUtils.split(cursor.getString(thumbnails), ":"),
                            counts,
                            cursor.getLong(timestamp),
                            cursor.getInt(status)));
                } while (cursor.moveToNext());
            }
        } finally {
            // The cursor is closed before the database it reads from.
            cursor.close();
            db.close();
        }
        return list;
    }

    public static void setStatus(Context context, OrderInfo order) {
        SealPrintHistoryDb database = new SealPrintHistoryDb(context);
        database.updateStatus(order);
    }
    public static void saveOrder(Context context, String orderId, String[] thumbnails, int[] orderCounts, long timestamp, int status) {
        SealPrintHistoryDb database = new SealPrintHistoryDb(context);
        database.insertOrder(orderId, thumbnails, orderCounts, timestamp, status);
    }
    public static ArrayList loadOrders(Context context) {
        SealPrintHistoryDb database = new SealPrintHistoryDb(context);
        return database.queryAll();
    }
}
