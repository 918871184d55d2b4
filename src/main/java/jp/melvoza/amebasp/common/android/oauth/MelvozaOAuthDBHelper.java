/*
 * Opens the library's SQLite database, which holds a single OFFLINE_REQUEST_INFO table keyed by an
 * autoincrement ID. Each row carries the user ID, client ID, URL, HTTP method, parameter maps and
 * input DTO as blobs, and a creation time. Any change to DB_VERSION drops and recreates the table.
 */
package jp.melvoza.amebasp.common.android.oauth;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 認証ライブラリ内部で利用するDBのHelperクラスです。
 * 
 */
class MelvozaOAuthDBHelper extends SQLiteOpenHelper {

    /** DBのバージョン。DBのスキーマが更新された場合、このバージョンを上げること */
    private static final int DB_VERSION = 3;

    /** DB名 */
    private static final String DB_NAME = "MelvozaOAuth.db";

    /**
     * コンストラクタ
     * 
     * @param context コンテキスト
     */
    public MelvozaOAuthDBHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        db.beginTransaction();
        try {

            // IF NOT EXISTS lets onUpgrade reuse this method after its drop, and makes a repeated
            // call harmless.
            String sql = "CREATE TABLE IF NOT EXISTS OFFLINE_REQUEST_INFO ( "
                    + "_ID INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "MELVOZA_ID TEXT NOT NULL, "
                    + "CLIENT_ID TEXT NOT NULL, "
                    + "URL TEXT NOT NULL, "
                    + "HTTP_METHOD INTEGER NOT NULL, "
                    + "PARAMETER_MAP BLOB, "
                    + "FILE_PARAMETER_MAP BLOB, "
                    + "INPUT_DTO BLOB, "
                    + "CREATE_DATE INTEGER NOT NULL)";
            db.execSQL(sql);

            db.setTransactionSuccessful();

        } catch (Exception e) {
            // Failures surface as a RuntimeException, and endTransaction in finally then rolls
            // back because setTransactionSuccessful was never reached.
            throw new RuntimeException("データベースの初期化に失敗しました。", e);
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Upgrading from any older version, such as 2 to 3, discards every stored row instead of
        // migrating it, so raise DB_VERSION whenever the schema above changes.
        db.execSQL("DROP TABLE IF EXISTS OFFLINE_REQUEST_INFO;");
        onCreate(db);
    }
}
