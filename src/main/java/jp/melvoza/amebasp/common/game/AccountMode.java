package jp.melvoza.amebasp.common.game;

/**
 * <p>
 * アカウントモード
 * </p>
 */
public enum AccountMode {
	/*
	 * 未決定
	 */
	UNDECIDEDMODE(-1),

	/**
	 * 非会員アカウント
	 */
	NONMEMBERMODE(0),
	/**
	 * Ameba会員アカウント
	 */
	AMEBAMODE(1);

	/**
	 * コンストラクタ
	 *
	 * @param value 値
	 */
	AccountMode(int value) {
		// The value is fixed per constant; callers compare and persist modes through getValue(),
		// so renumbering breaks stored values.
		this.value = value;
	}

	private int value; // 値

	/**
	 * 値を取得します
	 *
	 * @return 値
	 */
	public int getValue() {
		return value;
	}
}
