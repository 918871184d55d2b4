package jp.melvoza.amebasp.core.home;

import java.io.Serializable;

/**
 * チェックリスト 1件分の情報を保持するクラス.
 * 
 */
public class CheckListDto implements Serializable {

	/** シリアルバージョンID */
	private static final long serialVersionUID = 1L;

}
