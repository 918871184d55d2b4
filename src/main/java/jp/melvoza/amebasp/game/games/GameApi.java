/*
 * Declares game lookups: one game by id, a page of friends in that game selected by limit and
 * offset, and recording an access to a game under a service code.
 */
package jp.melvoza.amebasp.game.games;

public interface GameApi {
    /**
     * ゲーム情報を取得するAPI
     */
    GameDto getGame(long gameId);

    /**
     * 現在のゲームにおけるフレンドユーザ一覧を取得するAPI
     */
    GetFriendsInCurrentGameResult getFriendsInCurrentGame(Integer limit, Long offset, long gameId, String serviceCode);

    void recordGameAccess(long gameId, String serviceCode);
}
