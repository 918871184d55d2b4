/*
 * Stores net-print history rows in one SQLite table and reads them back as NetPrintHistoryEntry
 * objects. Callers use the static addEntry and loadEntries, and each builds a new helper. insert
 * and query each open the writable database and close it in their finally blocks, so no connection
 * is kept between calls. Lookups filter on the thumbnail column, either by prefix or by exact
 * value.
 */
package jp.brilavia.toycam.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

import java.util.ArrayList;

public class NetPrintHistoryDb extends SQLiteOpenHelper {
    private static final String DB_NAME = "NetPrint";
    private static final String HISTORY_TABLE = "NetPrintHistory";
    private static final String print_id = "print_id";
    private static final String timestamp = "timestamp";
    private static final String thumbnail = "thumbnail";
    private static final String access_key = "access_key";
    private static final String[] columns = new String[] {
        BaseColumns._ID, print_id, timestamp, thumbnail, access_key };

    public NetPrintHistoryDb(Context context) {
        // Schema version 1; onUpgrade does nothing, so raising this number leaves an existing
        // table as it is.
        super(context, DB_NAME, null, 1);
    }

    public void onCreate(SQLiteDatabase db) {
        try {
            db.beginTransaction();
            StringBuilder sql = new StringBuilder("create table ");
            sql.append(HISTORY_TABLE).append(" (");
            sql.append(BaseColumns._ID).append(" integer primary key,");
            sql.append(print_id).append(" text,");
            sql.append(NetPrintHistoryDb.timestamp).append(" integer,");
            sql.append(NetPrintHistoryDb.thumbnail).append(" text,");
            sql.append(NetPrintHistoryDb.access_key).append(" text");
            sql.append(")");
            db.execSQL(sql.toString());
            // Without this mark, endTransaction rolls the create table back.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {}

    private void insert(String print_id, long timestamp, String thumbnail, String access_key) {
        ContentValues values = new ContentValues();
        values.put(NetPrintHistoryDb.print_id, print_id);
        values.put(NetPrintHistoryDb.timestamp, timestamp);
        values.put(NetPrintHistoryDb.thumbnail, thumbnail);
        values.put(NetPrintHistoryDb.access_key, access_key);
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            // Column names come from the constants, so they must match the ones used in onCreate.
            db.insert(HISTORY_TABLE, null, values);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            db.close();
        }
    }

    private ArrayList query(String[] params) {
        Cursor cursor;
        SQLiteDatabase db = getWritableDatabase();
        // A non-empty first value becomes a prefix match: "abc" is bound as "abc%", so it matches
        // thumbnails that start with abc. Any % or _ in the value also act as wildcards.
        if (params.length > 0 && params[0].length() > 0) {
            cursor = db.rawQuery("SELECT _id, print_id, timestamp, thumbnail, access_key FROM NetPrintHistory WHERE thumbnail LIKE ?", new String[] {params[0] + "%"});
        } else {
            // Here params are bound to the single placeholder, so [""] matches rows whose
            // thumbnail equals the empty string. The null column list returns every column.
            cursor = db.query(HISTORY_TABLE, null, thumbnail+"=?", params, null, null, null);
        }
        ArrayList list = new ArrayList();
        try {
            if (cursor.moveToFirst()) {
                // Column indices are looked up once, before the loop, and reused for each row.
                int print_id = cursor.getColumnIndex(NetPrintHistoryDb.print_id);
                int timestamp = cursor.getColumnIndex(NetPrintHistoryDb.timestamp);
                int thumbnail = cursor.getColumnIndex(NetPrintHistoryDb.thumbnail);
                int access_key = cursor.getColumnIndex(NetPrintHistoryDb.access_key);
                do {
                    // Each entry holds a reference to this helper along with the row's values.
                    list.add(new NetPrintHistoryEntry(this,
                            cursor.getString(print_id),
                            cursor.getLong(timestamp),
                            cursor.getString(thumbnail),
                            cursor.getString(access_key)));
                } while (cursor.moveToNext());
            }
        } finally {
            // The cursor is closed before its database, and both close even if building an entry
            // throws.
            cursor.close();
            db.close();
        }
        return list;
    }

    public static void addEntry(Context context, String printId, long timestamp, String thumbnail, String accessKey) {
        NetPrintHistoryDb database = new NetPrintHistoryDb(context);
        database.insert(printId, timestamp, thumbnail, accessKey);
    }

    /**
     * whereValue goes straight to query. The result is an empty list when no row matches.
     */
    public static ArrayList loadEntries(Context context, String[] whereValue) {
        NetPrintHistoryDb database = new NetPrintHistoryDb(context);
        return database.query(whereValue);
    }

}
