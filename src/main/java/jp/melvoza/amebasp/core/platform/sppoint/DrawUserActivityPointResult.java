package jp.melvoza.amebasp.core.platform.sppoint;

import java.io.Serializable;

/**
 * アクティビティポイント消費の実行結果を保持するクラス.
 * 
 */
public class DrawUserActivityPointResult implements Serializable {

	/** シリアルバージョンID */
	private static final long serialVersionUID = 1L;

}
