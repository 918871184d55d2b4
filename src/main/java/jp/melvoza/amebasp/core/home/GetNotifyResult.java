package jp.melvoza.amebasp.core.home;

import java.io.Serializable;

/**
 * お知らせを取得するAPI の実行結果を保持するクラス.
 * 
 */
public class GetNotifyResult implements Serializable {

	/** シリアルバージョンID */
	private static final long serialVersionUID = 1L;

}
