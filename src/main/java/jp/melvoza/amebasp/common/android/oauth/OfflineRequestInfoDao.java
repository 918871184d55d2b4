/*
 * Persists MelvozaOAuthRequestInfo rows in the OFFLINE_REQUEST_INFO table of the
 * MelvozaOAuthDBHelper database and reads them back. A caller can list the row ids for a user and
 * client in CREATE_DATE order, load each row with selectById and remove it with deleteById. Every
 * public method is synchronized on the DAO instance. Each one opens and closes its own database
 * handle, so no connection is held between calls.
 */
package jp.melvoza.amebasp.common.android.oauth;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import jp.melvoza.amebasp.common.android.util.StatementBinder;
import jp.melvoza.amebasp.common.oauth.MelvozaOAuthRequestInfo;
import jp.melvoza.amebasp.common.oauth.rpc.RPCInputDto;
import jp.melvoza.amebasp.common.util.SerializationUtil;

class OfflineRequestInfoDao {
    private final MelvozaOAuthDBHelper helper;

    public OfflineRequestInfoDao(Context context) {
        this.helper = new MelvozaOAuthDBHelper(context);
    }

    /**
     * Returns null when no row has this _ID. Otherwise it maps the first row through
     * createDtoFromCursor. The nested finally blocks close the cursor before the database.
     */
    public synchronized MelvozaOAuthRequestInfo selectById(int id) {
        MelvozaOAuthRequestInfo createDtoFromCursor;
        SQLiteDatabase readableDatabase = this.helper.getReadableDatabase();
        try {
            Cursor rawQuery = readableDatabase.rawQuery("select * from OFFLINE_REQUEST_INFO where _ID = ?", new String[]{String.valueOf(id)});
            try {
                if (rawQuery.getCount() == 0) {
                    createDtoFromCursor = null;
                } else {
                    rawQuery.moveToFirst();
                    createDtoFromCursor = createDtoFromCursor(rawQuery);
                }
                return createDtoFromCursor;
            } finally {
                rawQuery.close();
            }
        } finally {
            readableDatabase.close();
        }
    }

    /**
     * Ids come back as Integer objects in ascending CREATE_DATE order, which insert stamps with
     * System.currentTimeMillis. An empty result returns the shared immutable
     * Collections.EMPTY_LIST, so callers must not add to the list.
     */
    public synchronized List searchIdListByMelvozaIdAndClientId(String melvozaId, String clientId) {
        SQLiteDatabase readableDatabase = this.helper.getReadableDatabase();
        try {
            Cursor rawQuery = readableDatabase.rawQuery("select _ID from OFFLINE_REQUEST_INFO where MELVOZA_ID = ? and CLIENT_ID = ? order by CREATE_DATE", new String[]{melvozaId, clientId});
            try {
                int count = rawQuery.getCount();
                if (count == 0) {
                    return Collections.EMPTY_LIST;
                }
                rawQuery.moveToFirst();
                ArrayList arrayList = new ArrayList(count);
                for (int i = 0; i < count; i++) {
                    arrayList.add(Integer.valueOf(rawQuery.getInt(0)));
                    rawQuery.moveToNext();
                }
                return arrayList;
            } finally {
                rawQuery.close();
            }
        } finally {
            readableDatabase.close();
        }
    }

    /**
     * Binds nine values in column order: null for _ID, melvozaId, the client id from
     * info.oauthManager (which must be non-null), url, httpMethod, the two parameter maps,
     * inputDto, and the current time as CREATE_DATE.
     */
    public synchronized void insert(String melvozaId, MelvozaOAuthRequestInfo info) {
        SQLiteDatabase writableDatabase = this.helper.getWritableDatabase();
        try {
            writableDatabase.beginTransaction();
            try {
                SQLiteStatement compileStatement = writableDatabase.compileStatement("insert into OFFLINE_REQUEST_INFO values (?, ?, ?, ?, ?, ?, ?, ?, ?)");
                try {
                    StatementBinder.bindValues(compileStatement, new Object[]{null, melvozaId, info.oauthManager.getClientId(), info.url, Integer.valueOf(info.httpMethod), info.parameterMap, info.fileParameterMap, info.inputDto, Long.valueOf(System.currentTimeMillis())});
                    compileStatement.executeInsert();
                } finally {
                    compileStatement.close();
                }
                // The transaction is marked successful only after executeInsert returns. If
                // binding or the insert throws, endTransaction rolls the change back.
                writableDatabase.setTransactionSuccessful();
            } finally {
                writableDatabase.endTransaction();
            }
        } finally {
            writableDatabase.close();
        }
    }

    /**
     * An id that matches no row deletes nothing and is not an error.
     */
    public synchronized void deleteById(int id) {
        SQLiteDatabase writableDatabase = this.helper.getWritableDatabase();
        try {
            writableDatabase.beginTransaction();
            try {
                SQLiteStatement compileStatement = writableDatabase.compileStatement("delete from OFFLINE_REQUEST_INFO where _ID = ?");
                try {
                    StatementBinder.bindValues(compileStatement, new Object[]{Integer.valueOf(id)});
                    compileStatement.execute();
                } finally {
                    compileStatement.close();
                }
                writableDatabase.setTransactionSuccessful();
            } finally {
                writableDatabase.endTransaction();
            }
        } finally {
            writableDatabase.close();
        }
    }

    /**
     * Reads columns by position: 3 is the url, 4 is httpMethod, 5 and 6 are the serialized
     * parameter maps, and 7 is the input DTO. These positions must match insert's bind order. The
     * oauth manager and the last two constructor arguments are left null for the caller to fill.
     * Any deserialization failure is rethrown as an unchecked RuntimeException.
     */
    private MelvozaOAuthRequestInfo createDtoFromCursor(Cursor cursor) {
        try {
            return new MelvozaOAuthRequestInfo(null, cursor.getString(3), cursor.getInt(4), (Map) SerializationUtil.deserialize(cursor.getBlob(5)), (Map) SerializationUtil.deserialize(cursor.getBlob(6)), (RPCInputDto) SerializationUtil.deserialize(cursor.getBlob(7)), null, null);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
