/*
 * Holds the platform server URLs, each read once in a static initializer from the resource bundle
 * chosen by MelvozaOAuthConst.MODE and then trimmed. The bundle names match those used by
 * MelvozaSPRPCConst, so for each mode both classes read the same configuration. DATA_FORMAT and
 * KEY_MULTIPART_REQUEST_FILEPATH are fixed literals that do not depend on the mode.
 */
package jp.melvoza.amebasp.common.platform;

import java.util.ResourceBundle;

import jp.melvoza.amebasp.common.oauth.MelvozaOAuthConst;

/**
 * プラットフォーム用共通定数クラス
 */
public class MelvozaPlatformConst {

	/** プラットフォームのサーバURL */
	public static final String PLATFORM_SERVER_URL;
	/** アクティビティサーバURL */
	public static final String MELVOZA_ACTIVITY_SERVER_URL;
	/** 報酬系サーバURL */
	public static final String REWARD_SERVER_URL;
	/** ライセンスサーバURL */
	public static final String LICENCE_SERVER_URL;
	/** 有料会員サーバURL */
	public static final String PREMIUM_SERVER_URL;
	/** メンテナンス判定サーバURL */
	public static final String MAINTENANCE_URL;
	/** AppServerURL */
	public static final String SPAPI_SERVER_URL;
	/** ログ送信先サーバURL */
	public static final String LOG_SERVER_URL;
	/** 絵文字情報取得サーバURL */
	public static final String EMOJI_SERVER_URL;

	/** データのフォーマット情報 */
	public static final String DATA_FORMAT = "json"; //現状はJSON固定
	
	
	/** マルチパートリクエストのファイルパスを格納するキー */
	public static final String KEY_MULTIPART_REQUEST_FILEPATH = "MULTIPART_REQUEST_FILEPATH";
	
	/**
	 * This bundle is only read while the static initializer runs.
	 */
	private static ResourceBundle configResourceBundle; 
	static{
		// Any unknown or null MODE falls back to the staging bundle, the same rule as in
		// MelvozaSPRPCConst.
		if("product".equals(MelvozaOAuthConst.MODE)){
			configResourceBundle = ResourceBundle.getBundle("melvozaSPConfig_product");
		}
		else if("staging".equals(MelvozaOAuthConst.MODE)){
			configResourceBundle = ResourceBundle.getBundle("melvozaSPConfig_staging");
		}
		else if("sap".equals(MelvozaOAuthConst.MODE)){
			configResourceBundle = ResourceBundle.getBundle("melvozaSPConfig_sap");
		}
		else{
			configResourceBundle = ResourceBundle.getBundle("melvozaSPConfig_staging");
		}
		
		// Every key below must be present in the chosen bundle; one missing key throws
		// MissingResourceException, class initialization fails, and none of these constants can
		// then be used.
		PLATFORM_SERVER_URL = getPropertyString("PLATFORM_SERVER_URL");
		MELVOZA_ACTIVITY_SERVER_URL = getPropertyString("MELVOZA_ACTIVITY_SERVER_URL");
		REWARD_SERVER_URL = getPropertyString("REWARD_SERVER_URL");
		LICENCE_SERVER_URL = getPropertyString("LICENCE_SERVER_URL");
		PREMIUM_SERVER_URL = getPropertyString("PREMIUM_SERVER_URL");
		MAINTENANCE_URL = getPropertyString("MAINTENANCE_URL");
		SPAPI_SERVER_URL = getPropertyString("SPAPI_SERVER_URL");
		LOG_SERVER_URL = getPropertyString("LOG_SERVER_URL");
		EMOJI_SERVER_URL = getPropertyString("EMOJI_SERVER_URL");
		
	}

	
	private MelvozaPlatformConst(){
	}
	
	
	private static String getPropertyString(String key){
		// Trimming strips surrounding whitespace from each property value before it is used as a
		// URL.
		return configResourceBundle.getString(key).trim();
	}
	
}
