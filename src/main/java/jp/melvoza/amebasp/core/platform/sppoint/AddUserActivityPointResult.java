package jp.melvoza.amebasp.core.platform.sppoint;

import java.io.Serializable;

/**
 * アクティビティポイント加算の実行結果を保持するクラス.
 * 
 */
public class AddUserActivityPointResult implements Serializable {

	/** シリアルバージョンID */
	private static final long serialVersionUID = 1L;

}
