package jp.melvoza.amebasp.common.oauth;

/**
 * ReponseBody文字列をオブジェクトに変換するインターフェースです。
 */
public interface ResponseConverter {

    /**
     * ReponseBody文字列をオブジェクトに変換する
     *
     * @param responseBodyString ReponseBody文字列
     * @return オブジェクト
     */
    public Object convert(String responseBodyString);
}
