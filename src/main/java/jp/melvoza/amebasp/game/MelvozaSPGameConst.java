package jp.melvoza.amebasp.game;

/**
 * MelvozaSP Game Proxy constants
 *
 */
public class MelvozaSPGameConst {

	/**
	 * Ranking Period
	 * <li> total = 1
	 * <li> daily = 2
	 * <li> monthly = 3
	 */
	public static final int LEADERBOARD_PERIOD_TOTAL = 1;
	/**
	 * The period is passed as a plain int to the leaderboard calls in this package. It takes one
	 * of these values: 1 for total, 2 for daily, 3 for monthly.
	 */
	public static final int LEADERBOARD_PERIOD_DAILY = 2;
	public static final int LEADERBOARD_PERIOD_MONTHLY = 3;

	/**
	 * コンストラクター
	 */
	private MelvozaSPGameConst() {
	}

}
