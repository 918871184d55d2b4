/*
 * Declares leaderboard operations keyed by leaderboard or game id and a service code: listing
 * boards, reading ranks and scores, searching rankings and posting scores.
 */
package jp.melvoza.amebasp.game.leaderboard;

public interface LeaderboardApi {
	/**
	 * リーダーボードの一覧を取得
	 */
	LeaderboardDto[] getLeaderboards(long gameId, String serviceCode);

    /**
     * ログインユーザーの順位一覧を取得
     */
    LoginUserRankDto[] getLoginUserRanks(int rankType, boolean isAsc, long leaderboardId, String serviceCode);

	/**
	 * Takes an array of leaderboard ids rather than a single id, and also a game id.
	 */
	LoginUserRankDto[] getLoginUserRanksByIds(long[] leaderboardIds, int rankType, boolean isAsc, long gameId, String serviceCode);

	/**
	 * Takes a raw score value but no user or game id.
	 */
	Long getRankValue(long leaderboardId, int rankType, long scoreValue, String serviceCode);

	LoginUserRankDto getLoginUserRank(long leaderboardId, int rankType, boolean isAsc, long gameId, String serviceCode);

	/**
	 * Limit and offset are boxed types, so callers can pass null.
	 */
	SearchRankingResult searchRanking(long leaderboardId, int rankType, boolean isAsc, Integer limit, Long offset, long gameId, String serviceCode);

	Long getUserScore(long leaderboardId, long userId, long gameId, String serviceCode);

	Boolean checkScoreExists(long leaderboardId, long userId, long gameId, String serviceCode);

	Long postScore(long leaderboardId, long score, long gameId, String serviceCode);

	/**
	 * Unlike postScore, its score argument is named as an amount to add.
	 */
	Long postScoreIncremental(long leaderboardId, long scoreAdd, long gameId, String serviceCode);
}
