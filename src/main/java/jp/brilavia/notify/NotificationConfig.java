/*
 * Supplies the settings the update check reads: the polling delay, a fallback title, the fetch
 * URL, the status-bar icon and the receiver class that later alarms are broadcast to.
 */
package jp.brilavia.notify;

public interface NotificationConfig
{
	/**
	 * 次回チェックまでの間隔（ミリ秒）を返します。0以下なら予約しません。
	 */
	long getDelay( boolean in_forceShort );

	/**
	 * 通知のタイトルが空のときに使うタイトルを返します。
	 */
	String getTitle();

	/**
	 * メッセージ取得用のURLを返します。
	 */
	String getMessage();

	/**
	 * ステータストバー用のアイコンIDを取得します。
	 */
	int getIcon();

	/**
	 * このコンフィグを受け取るクラスを返します。
	 */
	Class getTargetClass();
}
