package jp.brilavia.toycam.sns.oauth;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * 順序付きのBundle
 */
public class OrderedBundle {
	/** データ */
	private Bundle values;
	
	/** キーと位置を保持する配列 */
	private List keys;
	
	/** デフォルトコンストラクタ */
	public OrderedBundle() {
		values = new Bundle();
		keys = new ArrayList();
	}
	
	/**
	 * セッターメソッド
	 * @param key キー
	 * @param value 値
	 */
	public void put(String key, String value) {
		// Re-putting an existing key replaces only the value, so the key keeps its original
		// position.
		if (keys.contains(key)) {
			values.putString(key, value);
		} else {
			keys.add(key);
			values.putString(key, value);
		}
	}
	
	/**
	 * 値を削除する
	 * @param key キー
	 */
	public void remove(String key) {
		keys.remove(key);
		values.remove(key);
	}
	
	/**
	 * zero-indexedでのキーの位置を返す
	 * @param key キー
	 * @return 位置
	 */
	public int indexOf(String key) {
		// Returns -1 when the key is absent.
		return keys.contains(key) ? keys.indexOf(key) : -1;
	}
	
	/**
	 * zero-indexedでの指定位置のキーを返す
	 * @param index 位置
	 * @return キー
	 */
	public String keyAt(int index) {
		// An out-of-range index returns an empty string rather than throwing.
		return (index >= 0 && index < keys.size()) ? (String)keys.get(index) : "";
	}
	
	/**
	 * ゲッター
	 * @param key キー
	 * @return 値
	 */
	public String getValue(String key) {
		return this.values.getString(key);
	}
	
	/**
	 * zero_indexedでの指定位置の値を返す
	 * @param index 位置
	 * @return 値
	 */
	public String valueAt(int index) {
		// Unlike keyAt, an out-of-range index here throws IndexOutOfBoundsException.
		String key = (String)keys.get(index);
		return values.getString(key);
	}
	
	/**
	 * 格納されているデータの数を返す
	 * @return 長さ
	 */
	public int size() {
		return keys.size();
	}
	
	/**
	 * 値をすべて上書きする
	 * @param bundle 上書きする値
	 */
	public void putAll(OrderedBundle bundle) {
		// Keys already present are overwritten in place, and new keys are appended in the source
		// bundle's order.
		for (int i = 0; i < bundle.size(); i++) {
			put(bundle.keyAt(i), bundle.valueAt(i));
		}
	}
}
