/*
 * Reads the RPC server base URL once, in a static initializer, from the resource bundle picked by
 * MelvozaOAuthConst.MODE: product, staging or sap, with any other value falling back to staging.
 */
package jp.melvoza.amebasp.common.oauth.rpc;

import java.util.ResourceBundle;

import jp.melvoza.amebasp.common.oauth.MelvozaOAuthConst;

/**
 * MelvozaSP共通通信定数クラス
 */
public class MelvozaSPRPCConst {
	
	public static final String MELVOZA_SP_SERVER_URL;
	
	public static final String RPC_FORMAT = "json"; //現状はJSON固定
	
	private static ResourceBundle configResourceBundle; 
	static{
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
		
		MELVOZA_SP_SERVER_URL = getPropertyString("MELVOZA_SP_SERVER_URL");
	}
	
	private MelvozaSPRPCConst(){
	}
	
	
	private static String getPropertyString(String key){
		// getString throws MissingResourceException for an absent key, which here aborts class
		// initialization; trim drops surrounding whitespace from the value.
		return configResourceBundle.getString(key).trim();
	}
	
}
