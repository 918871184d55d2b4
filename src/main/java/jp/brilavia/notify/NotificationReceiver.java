/*
 * Runs a periodic update check driven by AlarmManager. Each broadcast to a concrete subclass
 * fetches its config, reserves the next alarm and starts a JsonFetchTask, whose result comes back
 * to showUpdateNotification and scheduleNext. A notice is shown only when the installed
 * versionCode is below the JSON's versionCodeUnder and at least one of title, message or target is
 * non-empty. The alarm's PendingIntent depends only on request code 0 and the config's target
 * class, so each reschedule overwrites the pending alarm instead of adding another.
 */
package jp.brilavia.notify;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.SystemClock;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 一定間隔で情報をチェックして、新バージョンがある場合に通知。
 */
public abstract class NotificationReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive( Context context, Intent intent )
	{
		onReceiveImpl( context, intent, getConfig( context ) );
	}

	/**
	 * NotificationConfigのgetTargetClass()でこのクラスを継承したクラスを返してください。
	 */
	abstract public NotificationConfig getConfig( final Context in_context );

	// ---------------------------------------------------------------------------------

	/**
	 * onReceive()の呼び出し
	 */
	public static void onReceiveImpl( final Context in_context, final Intent intent, final NotificationConfig config )
	{
		Log.d( "NotificationReceiver", "onReceiveImpl(" + in_context + ", " + intent + ", " + config + ")" );
		
		// The next alarm is set here first so that checks continue even if the process dies during
		// the fetch. The network work runs off the main thread; the result is handled and the alarm
		// is set again in onPostExecute, replacing this one.
		scheduleNext( in_context, config, false );
		final JsonFetchTask task = new JsonFetchTask( in_context, config );
		task.execute();
	}

	/**
	 * JSONが取れたときに呼ばれる
	 * @param in_json 取れたJSON
	 */
	static void showUpdateNotification( final Context in_context, final JSONObject in_json, final NotificationConfig in_config )
	{
		int versionCode = 0;
		{
			final PackageInfo info;
			try
			{
				info = in_context.getPackageManager().getPackageInfo( in_context.getPackageName(), 0 );
			}
			catch( final PackageManager.NameNotFoundException e )
			{
				// Returning here skips only the notice; deliverResult still calls scheduleNext
				// afterwards, so polling continues.
				Log.w( "NotificationReceiver", "ugaaaa!!!" );
				return;
			}
			versionCode = info.versionCode;
		}

		// A missing or unconvertible versionCodeUnder gives Integer.MAX_VALUE, so any installed
		// version counts as older and the notice depends only on the text fields.
		final int ver = optInt( in_json, "versionCodeUnder" );
		final String title = optString( in_json, "title" );
		final String message = optString( in_json, "message" );
		// The action value names the JSON key that holds the target. For example, action "app"
		// reads json["app"] as an activity class name, while action "url" reads json["url"] and
		// opens it as a URI.
		final String action = optString( in_json, "action" ).toLowerCase();
		final String target = optString( in_json, action );

		// For example, installed versionCode 5 with versionCodeUnder 6 and title "New" posts a
		// notice; with versionCodeUnder 5 nothing is shown.
		if( versionCode < ver
				&& ( title.length() > 0 || message.length() > 0 || target.length() > 0 ) )
		{
			NotificationPoster.showNotification( in_context
					, title, message
					, "app".equals( action ), target
					, in_config );
		}
		else
		{
			// no change
		}
	}

	// ---------------------------------------------------------------------------------

	/**
	 * 取得間隔の決定
	 * @param in_context コンテキスト
	 * @param in_config コンフィグ
	 * @param in_forceShort 短めにする場合はなんか指定するとうまいこと判断してくれる
	 */
	static void scheduleNext( final Context in_context, final NotificationConfig in_config, final boolean in_forceShort )
	{
		final AlarmManager mgr = (AlarmManager) in_context.getSystemService( Context.ALARM_SERVICE );
		// elapsedRealtime keeps counting during sleep and ignores wall-clock changes, and
		// ELAPSED_REALTIME_WAKEUP wakes the device, so the delay is measured from this moment.
		final long base = SystemClock.elapsedRealtime();
		final long span = in_config.getDelay( in_forceShort );

		// A zero or negative delay ends the chain, because the only re-arming happens when the
		// next alarm's broadcast arrives.
		if( span > 0 )
		{
			mgr.set( AlarmManager.ELAPSED_REALTIME_WAKEUP, base + span, buildPendingIntent( in_context, in_config ) );

			Log.d( "NotificationReceiver", "reserved: " + in_context + " after " + span + " ms" );
		}
		else
		{
			// 間隔が0以下の場合は予約しない。
		}
	}
	
	/**
	 * AlarmManagerに登録するためのPendingIntentを生成します。
	 */
	private static PendingIntent buildPendingIntent( final Context in_context, final NotificationConfig in_config )
	{
		final Class receiverClazz = in_config.getTargetClass();
		
		// An equal PendingIntent is reused for the same target class, so set() replaces the
		// earlier alarm rather than stacking a second one.
		final PendingIntent pi = PendingIntent.getBroadcast( in_context, 0, new Intent( in_context, receiverClazz ), PendingIntent.FLAG_UPDATE_CURRENT );
		
		return pi;
	}
	
	// ---------------------------------------------------------------------------------
	
	/**
	 * json["key"]を取り出す。なければMAX
	 */
	private static int optInt( final JSONObject in_json, final String in_key )
	{
		try
		{
			return in_json.getInt( in_key );
		}
		catch( final JSONException e )
		{
			return Integer.MAX_VALUE;
		}
	}
	
	/**
	 * json["key"]を取り出す。なければ空文字
	 */
	private static String optString( final JSONObject in_json, final String in_key )
	{
		try
		{
			return in_json.getString( in_key );
		}
		catch( final JSONException e )
		{
			// Returning an empty string instead of null lets the caller test length() without null
			// checks.
			return "";
		}
	}
}
