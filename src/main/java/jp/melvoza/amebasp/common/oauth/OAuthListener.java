package jp.melvoza.amebasp.common.oauth;

/**
 * OAuth認証処理の状態通知をするリスナーインターフェースです。
 */
public interface OAuthListener<T> {

    /**
     * OAuth認証処理が正常に完了した場合に実行します。
     *
     * @param result OAuth認証処理後の戻り値
     */
    public abstract void onSuccess(T result);

    /**
     * OAuth認証処理が異常終了した場合に実行します。
     *
     * @param result OAuth認証の異常処理時の戻り値
     */
    public abstract void onFailure(Throwable result);
}
