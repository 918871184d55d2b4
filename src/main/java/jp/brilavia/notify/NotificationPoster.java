/*
 * Posts a status-bar notification under a fixed ID, first cancelling all of this app's
 * notifications so the new notice stands alone. Tapping it either launches an activity of this
 * package by class name or views the target string parsed as a URI.
 */
package jp.brilavia.notify;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

class NotificationPoster
{
	/**
	 * Used both as the PendingIntent request code and as the notification ID, so each new notice
	 * replaces the previous one.
	 */
	private static final int NOTIFX_ID = 777;
	
	/**
	 * ステータトバーに通知を表示します。
	 */
	static void showNotification( final Context in_context
			, final String in_title
			, final String in_message
			, final boolean in_do_launch_target
			, final String in_target
			, final NotificationConfig in_config )
	{
		// 通知マネージャーを取得
		final NotificationManager nm = (NotificationManager) in_context.getSystemService( Context.NOTIFICATION_SERVICE);
		nm.cancelAll();

		// targetからインテントを組み立て
		
		
		final Intent intent = in_do_launch_target
				? new Intent( Intent.ACTION_MAIN ).setClassName( in_context, in_target ).addCategory( Intent.CATEGORY_LAUNCHER )
				: new Intent( Intent.ACTION_VIEW, Uri.parse( in_target ) )
		;

		final PendingIntent contentIntent = PendingIntent.getActivity( in_context, NOTIFX_ID, intent, 0 );

		// インスタンス生成
		final Notification notif = new Notification();
		notif.flags = Notification.FLAG_AUTO_CANCEL; // 選択後に自動的に削除
		// アイコン設定
		notif.icon = in_config.getIcon();
		// ステータスバーのメッセージ
		if( in_message.length() > 0 )
		{
			notif.tickerText = in_message;
		}

		// 通知パネル（ドロワー）に表示されるメッセージ
		final String title = in_title.length() > 0 ? in_title : in_config.getTitle();
		
		// tickerText stays null when the message is empty, so the drawer text is null as well and
		// only the title carries content.
		notif.setLatestEventInfo( in_context, title, notif.tickerText, contentIntent );

		// 通知を登録
		nm.notify( NOTIFX_ID, notif );
	}
}
