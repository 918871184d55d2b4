/*
 * Performs a blocking HTTP GET that sends the device locale as Accept-Language and parses the
 * whole body as one JSON object. It returns null on a network error, a non-200 status, a read
 * failure or invalid JSON. Because it blocks, JsonFetchTask calls it from doInBackground.
 */
package jp.brilavia.notify;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONException;
import org.json.JSONObject;

public class RemoteJsonLoader
{
	/**
	 * URLからJSONを読み込む
	 * @param in_context コンテキスト
	 * @param in_messageUrl 対象URL
	 * @return JSONが取れればそれ、取れなければnull
	 */
	public static JSONObject fetchJson(final Context in_context, final String in_messageUrl)
	{
		JSONObject json = null;

		final HttpResponse res = executeGet( in_context, in_messageUrl );
		if( res != null )
		{
			try
			{
				json = parseJson( in_context, res );
			}
			catch( final JSONException e )
			{
				e.printStackTrace();
			}
			catch( final IOException e )
			{
				e.printStackTrace();
			}
		}

		return json;
	}
	
	/**
	 * 指定したURLからのGETリクエストを実行します。
	 */
	private static HttpResponse executeGet( final Context in_context, final String in_messageUrl )
	{
		HttpResponse res = null;

		final HttpClient client = new DefaultHttpClient();
		// Only the 30-second socket read timeout is set here; the connection timeout keeps the
		// client default.
		HttpConnectionParams.setSoTimeout( client.getParams(), 30 * 1000 );

		final HttpGet req = new HttpGet( in_messageUrl );
		
		// 現在のLocaleを使えるようにする
		final StringBuilder lang = new StringBuilder( Locale.getDefault().toString() );
		int pos = lang.length();

		while ((pos = lang.lastIndexOf("_", pos - 1)) != -1) {
			lang.setCharAt(pos, '-');
		}
		Log.d( "HttpUtilities", "LANG: " + lang );
		req.setHeader("Accept-Language", lang.toString());

		try
		{
			res = client.execute( req );
		}
		catch( final ClientProtocolException e )
		{
			Log.d( "HttpUtilities", "ClientProtocolException: " + e.getMessage() );
			res = null;
		}
		catch( final IOException e )
		{
			// On an I/O failure res is still null, so this returns null.
			return res;
		}

		if( res == null )
		{
		}
		else if( res.getStatusLine().getStatusCode() != 200 )
		{
			// A non-200 response is discarded here, so its body is never parsed.
			res = null;
		}

		return res;
	}
	
	/**
	 * HTTPレスポンスからJSONを読み出す。
	 */
	private static JSONObject parseJson( final Context context, final HttpResponse in_res ) throws JSONException, IOException
	{
		final InputStream is = in_res.getEntity().getContent();
		BufferedReader reader = null;
		final StringBuilder sb = new StringBuilder();
		try
		{
			String line;
			// Without a charset argument, the reader uses the platform default charset, which is
			// UTF-8 on Android.
			reader = new BufferedReader( new InputStreamReader( is ) );
			// readLine strips the line breaks, so the lines are joined with no separator; this is
			// harmless between JSON tokens.
			while( (line = reader.readLine()) != null )
			{
				sb.append( line );
			}
		}
		finally
		{
			// Closing the reader also closes the wrapped stream; the else branch covers a failure
			// before the reader was created.
			if( reader != null )
			{
				reader.close();
			}
			else
			{
				is.close();
			}
		}

		return new JSONObject( sb.toString() );
	}
}
