package jp.melvoza.amebasp.common.oauth;

/**
 * ReponseBody文字列をオブジェクトに変換するインターフェースです。
 */
public interface ResponseConverter<T> {

    /**
     * ReponseBody文字列をオブジェクトに変換する
     *
     * @param responseBodyString ReponseBody文字列
     * @return オブジェクト
     */
    public T convert(String responseBodyString);
}
