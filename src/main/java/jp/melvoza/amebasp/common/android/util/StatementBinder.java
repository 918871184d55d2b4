/*
 * Binds Java values to SQLiteStatement parameters according to their runtime type, choosing an
 * SQLite storage form for each; bindValues applies this across an array in order.
 */
package jp.melvoza.amebasp.common.android.util;

import android.database.sqlite.SQLiteStatement;

import java.io.Serializable;
import java.util.Date;

import jp.melvoza.amebasp.common.util.SerializationUtil;

public class StatementBinder {

    public static void bindValue(final SQLiteStatement st, final int index, final Object value) {
        if (value == null) {
            st.bindNull(index);
            return;
        }
        // Branch order matters: String, Integer, Long, Date and byte[] are all Serializable, so
        // they must be matched before the serialization branch.
        if (value instanceof String) {
            st.bindString(index, (String) value);
        } else if (value instanceof Integer || value instanceof Long) {
            st.bindLong(index, ((Number) value).longValue());
        } else if (value instanceof Float || value instanceof Double) {
            st.bindDouble(index, ((Number) value).doubleValue());
        } else if (value instanceof Boolean) {
            if ((Boolean) value) {
                st.bindLong(index, 1);
            } else {
                st.bindLong(index, 0);
            }
        } else if (value instanceof Date) {
            Date date = (Date) value;
            // Stored as epoch milliseconds.
            st.bindLong(index, date.getTime());
        } else if (value instanceof byte[]) {
            st.bindBlob(index, (byte[]) value);
        } else if (value instanceof Serializable) {
            try {
                byte[] serializeData = SerializationUtil.serialize((Serializable) value);
                st.bindBlob(index, serializeData);
            } catch (Exception ex) {
                throw new RuntimeException(ex);
            }
        } else {
            // Objects that are not Serializable fall back to their toString text.
            st.bindString(index, value.toString());
        }
    }

    public static void bindValues(final SQLiteStatement st, final Object[] binds) {
        for (int i = 0, size = binds.length; i < binds.length; i++) {
            // SQLite parameter indices start at 1, so binds[0] fills the first placeholder.
            bindValue(st, i + 1, binds[i]);
        }
    }
}
