/*
 * Fetches a JSON object from the URL given by the config's getMessage() on a background thread.
 * Back on the main thread, a non-null result goes to NotificationReceiver.showUpdateNotification,
 * and the next check is always scheduled, with a shorter delay requested when the fetch returned
 * null. doInBackground and onPostExecute only forward to the protected loadJson and deliverResult,
 * so a subclass can replace either step.
 */
package jp.brilavia.notify;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import org.json.JSONObject;

class JsonFetchTask extends AsyncTask<Void, Void, JSONObject>
{
	private final Context context;
	
	private final NotificationConfig config;
	
	JsonFetchTask( final Context in_context, final NotificationConfig in_config )
	{
		context = in_context;
		config = in_config;
	}
	
	@Override
	protected JSONObject doInBackground( final Void... dummy )
	{
		final JSONObject json = loadJson( dummy );
		return json;
	}

	/**
	 * 実際の処理
	 */
	protected JSONObject loadJson( final Void... in_dummy )
	{
		final JSONObject json = RemoteJsonLoader.fetchJson( context, config.getMessage() );
		return json;
	}
	
	@Override
	protected void onPostExecute( final JSONObject in_json )
	{
		deliverResult( in_json );
	}

	/**
	 * 取得した値に対する処理
	 */
	protected void deliverResult( final JSONObject in_json )
	{
		Log.d( "NotificationReceiver", "onReceiveImpl: " + in_json );

		if( in_json != null )
		{
			NotificationReceiver.showUpdateNotification( context, in_json, config );
		}

		NotificationReceiver.scheduleNext( context, config, in_json == null );
	}
}
