/*
 * Builds signed game tokens and parses version strings for a game-authentication client that
 * subclasses extend. createGameToken appends a fresh random ID, its creation time in milliseconds,
 * the game ID from getGameId and the configured game key to the caller's values. It signs the
 * whole list with SecretTokenCreator under the configured game secret and returns the ID, the time
 * and the signature joined by colons. Each of the three version helpers returns 1 when the string
 * is null, empty or not numeric.
 */
package jp.melvoza.amebasp.common.game;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import jp.melvoza.amebasp.common.oauth.OAuthManager;
import jp.melvoza.amebasp.common.oauth.rpc.AbstractMelvozaSPRPCClient;
import jp.melvoza.amebasp.common.util.StringUtil;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * ゲーム認証系機能を提供するAmebaSPClientです。<br />
 */
public abstract class MelvozaSPGameAuthorityClient extends
		AbstractMelvozaSPRPCClient {

	private static final Log log = LogFactory
			.getLog(MelvozaSPGameAuthorityClient.class);


	/**
	 * 非会員登録成功結果のアメーバID
	 */
	public static String lastRegistEnrollmentMelvozaId = null; // 直前の非会員登録成功結果のアメーバID

	/**
	 * コンストラクタ
	 *
	 * @param oauthManager
	 *            OAuth認証処理を管理するクラスのインターフェイス
	 */
	public MelvozaSPGameAuthorityClient(
			final OAuthManager oauthManager) {
		// OAuth認証処理を管理するインターフェースをセット
		super(oauthManager);
	}

	// サブクラスでオーバーライドしてゲームIDを返す
	/**
	 * ゲームIDを取得します
	 *
	 * @return ゲームID
	 */
	public long getGameId() {
		// Unboxes the configured Long, so the melvozaSPGame bundle must supply a numeric GAME_ID
		// for this default to return a value.
		return MelvozaSPGameAuthorityConst.GAME_ID;
	}

	/**
	 * ゲームトークンを作成して返します(ゲームIDとゲームキーもハッシュに含めます)。<br />
	 *
	 * @param keyValues キーの値
	 * @return ゲームトークン
	 */
	public String createGameToken(final Object... keyValues) {

		List<Object> keyValueList = new ArrayList();
		if (keyValues != null && keyValues.length != 0) {
			// Caller values come first, and the signature covers every value in list order, so a
			// checker must rebuild the list in this same order. With no arguments, only the four
			// values appended below are signed.
			keyValueList.addAll(Arrays.asList(keyValues));
		}

		// 一時IDを作成する。
		String tId = UUID.randomUUID().toString();
		keyValueList.add(tId);
		// 一時IDの作成時間をミリ秒で取得する。
		String tIdCreateTime = String.valueOf(System.currentTimeMillis());
		keyValueList.add(tIdCreateTime);

		// ゲームIDを取得します。
		Long gId = getGameId();
		// The game ID and key are signed but left out of the returned string, so whoever checks
		// the token must supply them itself.
		keyValueList.add(gId);
		String key = MelvozaSPGameAuthorityConst.GAME_KEY;
		keyValueList.add(key);

		// 一時IDとその生成時間と引数をシークレットキーでハッシュ化する。
		String jhs = null;
		jhs = SecretTokenCreator.createToken(
				MelvozaSPGameAuthorityConst.GAME_SECRET, keyValueList
				.toArray(new Object[0]));

		// The result has the form randomId:millis:base64Signature, for example a UUID, then 123,
		// then the Base64 text.
		StringBuilder sb = new StringBuilder();
		// 一時ID、生成時間、ハッシュを「:」で連結する。
		sb.append(tId).append(":");
		sb.append(tIdCreateTime).append(":");
		sb.append(jhs);
		String encodedToken = sb.toString();

		return encodedToken;

	}


	/**
	 * バージョンからメジャーバージョンを取得します
	 * @param stringVersion 文字列のバージョン
	 * @return メジャーバージョン
	 */
	public int getMajorVersionFromStringVersion(String stringVersion) {
		int retVersion = 1;
		if (stringVersion == null || "".equals(stringVersion)) {
			return retVersion;
		}

		String majorVersionString = stringVersion;
		// Takes the text before the first dot, so "2.5.1" gives "2" and returns 2. With no dot the
		// whole string is parsed, so "7" gives 7.
		int index = stringVersion.indexOf('.');
		if (index != -1) {
			majorVersionString = stringVersion.substring(0, index);
		}
		try {
			retVersion = Integer.parseInt(majorVersionString);
		} catch (NumberFormatException e) {
			// 数値変換できない場合は既定値を返す
		}
		return retVersion;
	}

	/**
	 * バージョンからマイナーバージョンを取得します
	 * @param stringVersion 文字列のバージョン
	 * @return マイナーバージョン
	 */
	public int getMinorVersionFromStringVersion(String stringVersion) {
		int retVersion = 1;
		if (stringVersion == null || "".equals(stringVersion)) {
			return retVersion;
		}

		String minorVersionString = stringVersion;

		// Takes the text after the last dot, so "2.5.1" yields 1 and "2.5" yields 5. The index is
		// moved one past the dot before the substring is taken.
		int index = stringVersion.lastIndexOf('.');
		if (index != -1) {
			index++;
			minorVersionString = minorVersionString.substring(index,
					stringVersion.length());
		}

		try {
			retVersion = Integer.parseInt(minorVersionString);
		} catch (NumberFormatException e) {
			// 数値変換できない場合は既定値を返す
		}
		return retVersion;
	}

	/**
	 * バージョンを比較用に変換(「.」と「_」を取り除いて数値化)
	 * @param stringVersion 文字列のバージョン
	 * @return 変換されたバージョン
	 */
	protected int getConvertVersionFromStringVersion(String stringVersion) {
		int retVersion = 1;
		if (stringVersion == null || "".equals(stringVersion)) {
			return retVersion;
		}

		// Strips dots and underscores and parses the rest, so "1.2_3" becomes 123. A result beyond
		// int range fails to parse and returns 1.
		String converedVersionString = StringUtil.replace(stringVersion, ".", "");
		converedVersionString = StringUtil.replace(converedVersionString, "_", "");

		try {
			retVersion = Integer.parseInt(converedVersionString);
		} catch (NumberFormatException e) {
			// 数値変換できない場合は既定値を返す
		}
		return retVersion;
	}
}
