/*
 * Static HTTP helpers built on Apache HttpClient: plain GET and POST, multipart and form POSTs, a
 * download into the cache directory, and wrappers that turn responses into JSON or text. Every
 * request goes through createClient, which builds a scheme registry once from a bundled BKS trust
 * store. When an https scheme could be registered, requests use SingleConnHttpClient so https is
 * checked against that store. getOrNull and postFileChecked drop non-200 responses and return
 * null, while the other senders return whatever response arrived. Among the JSON wrappers, some
 * show toasts on an activity and others only log.
 */
package jp.brilavia.toycam.http;

import android.app.Activity;
import android.content.Context;
import android.net.http.SslCertificate;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.SSLException;

import jp.brilavia.toycam.R;
import jp.brilavia.toycam.util.Logger;
import jp.brilavia.toycam.util.AppPrefs;
import jp.brilavia.toycam.util.MaterialCache;
import jp.brilavia.toycam.views.DialogHelper;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.InputStreamBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpHelper
{
	/**
	 * Built lazily by createClient on its first call and read by SingleConnHttpClient when it
	 * creates its connection manager, so it must be set before that client is built.
	 * buildSchemeRegistry never returns null, so it is built only once.
	 */
	static SchemeRegistry schemeRegistry = null;
	
	private static final Charset charset = Charset.forName( "UTF-8" );
	
	private static final Logger log = new Logger( HttpHelper.class );
	
	/**
	 * The status code is not checked; callers must inspect it and consume the entity.
	 */
	public static HttpResponse get( final String in_url ) throws IOException
	{
		final HttpClient client = createClient();
		final HttpGet req = new HttpGet( in_url );
		final HttpResponse res = client.execute( req );
		return res;
	}
	
	public static HttpResponse getOrNull( final String in_url )
	{
		HttpResponse res = null;
		try
		{
			res = HttpHelper.get( in_url );
		}
		catch( final IOException e )
		{
			log.logException( e );
			return res;
		}
		
		final int statusCode = res.getStatusLine().getStatusCode();
		if( statusCode == 200 )
		{
		}
		else
		{
			// For example, a 404 logs "req error 404: <url>" and makes the method return null.
			res = null;
			log.debug( "req error " + statusCode + ": " + in_url );
		}
		
		return res;
	}
	
	/**
	 * http is always registered on port 80, and https on 443 only when createSslFactory succeeds.
	 * A failed trust-store load therefore leaves an http-only registry, and createClient falls
	 * back to DefaultHttpClient.
	 */
	private static SchemeRegistry buildSchemeRegistry( final Context in_context )
	{
		final SchemeRegistry reg = new SchemeRegistry();
		reg.register( new Scheme( "http", PlainSocketFactory.getSocketFactory(), 80 ) );

		final SSLSocketFactory sslSocketFactory = createSslFactory( in_context );
		if( sslSocketFactory != null )
		{
			reg.register( new Scheme( "https", sslSocketFactory, 443) );
		}
		return reg;
	}
	
	private static SSLSocketFactory createSslFactory( final Context in_context )
	{
		SSLSocketFactory factory = null;

		// 証明書検証が必要な場合
		String keyStorePassword = "KEYSTORE_PASSWORD";

		// The raw resource is loaded as a BKS key store. Any load failure sets the store to null,
		// and the method then returns null.
		InputStream keyStoreInputStream = in_context.getResources().openRawResource(R.raw.rapidssl_ca_bundle);

		KeyStore trustStoreAdditional = null;
		try {
			trustStoreAdditional = KeyStore.getInstance("BKS");
			trustStoreAdditional.load(keyStoreInputStream, keyStorePassword.toCharArray());

		} catch (final FileNotFoundException e) {
			trustStoreAdditional = null;
		} catch (final KeyStoreException e) {
			trustStoreAdditional = null;
		} catch (final NoSuchAlgorithmException e) {
			trustStoreAdditional = null;
		} catch (final CertificateException e) {
			trustStoreAdditional = null;
		} catch (final IOException e) {
			trustStoreAdditional = null;
		} finally {
			try {
				// The stream is closed in every case, and close errors are ignored.
				keyStoreInputStream.close();
			} catch (final IOException e) {
			}
		}

		if( trustStoreAdditional != null )
		{
			try
			{
				factory = new TrustingSSLSocketFactory(trustStoreAdditional);
				// Host names are checked by TrustingSSLSocketFactory after each layered socket is
				// created, using this strict verifier.
				factory.setHostnameVerifier(SSLSocketFactory.STRICT_HOSTNAME_VERIFIER);
			}
			catch( final UnrecoverableKeyException e )
			{
				factory = null;
			}
			catch( final KeyManagementException e )
			{
				factory = null;
			}
			catch( final NoSuchAlgorithmException e )
			{
				factory = null;
			}
			catch( final KeyStoreException e )
			{
				factory = null;
			}
		}
		
		return factory;
	}
	
	/**
	 * Sends a POST with no body and no status check.
	 */
	public static HttpResponse post( final String in_url ) throws IOException
	{
		final HttpClient client = createClient();
		final HttpPost req = new HttpPost( in_url );
		final HttpResponse res = client.execute( req );
		return res;
	}
	
	/**
	 * With a file, sends the string pairs as multipart parts followed by the file as image/jpeg
	 * under in_fileParam. Without a file, sends the same pairs URL-encoded.
	 */
	public static HttpResponse postMultipartFile( final String in_url, final String in_fileParam, final File in_file, final String... in_params ) throws IOException
	{
		final HttpEntity entity;
		if( in_file != null )
		{
			final MultipartEntity mb = buildMultipart( in_params );
			entity = mb;
			mb.addPart( in_fileParam, new FileBody( in_file, "image/jpeg" ) );
		}
		else
		{
			entity = buildFormEntity( in_params );
		}

		final HttpPost req = new HttpPost( in_url );
		req.setEntity( entity );
		
		final HttpClient client = createClient();
		final HttpResponse res = client.execute( req );
		return res;
	}
	
	public static HttpResponse postMultipartStream( final String in_url, final InputStream in_stream, final String... in_params ) throws IOException
	{
		final MultipartEntity mb = buildMultipart( in_params );
		// The stream is always sent under the field name "image" with the file name "photo.jpg",
		// after any string pairs.
		mb.addPart( "image", new InputStreamBody( in_stream, "image/jpeg", "photo.jpg" ) );
		
		final HttpPost req = new HttpPost( in_url );
		req.setEntity( mb );
		
		final HttpClient client = createClient();
		final HttpResponse res = client.execute( req );
		return res;
	}

	private static HttpClient createClient()
	{
		if( schemeRegistry == null )
		{
			// The first call needs the application context from AppPrefs, since the raw
			// trust-store resource is read through it.
			schemeRegistry = buildSchemeRegistry( AppPrefs.getAppContext() );
		}
		
		final HttpClient client;
		// The registry is never null once built, so the deciding test is whether an https scheme
		// was registered.
		if( schemeRegistry == null
				|| schemeRegistry.get( "https" ) == null )
		{
			// https用のスキームが用意できなかった場合
			client = new DefaultHttpClient();
		}
		else
		{
			// 同梱のキーストアでhttpsを扱う場合
			client = new SingleConnHttpClient();
		}

		// Both client kinds get the same 30-second socket read timeout.
		HttpConnectionParams.setSoTimeout( client.getParams(), 30 * 1000 );

		return client;
	}
	
	public static MultipartEntity buildMultipart( final String... in_params )
	{
		final MultipartEntity mb = new MultipartEntity( HttpMultipartMode.BROWSER_COMPATIBLE );
		// Parameters alternate key and value. A null, empty or odd-length array adds no string
		// parts; for example ("a", "1", "b") adds nothing.
		if( in_params != null
				&& in_params.length > 0
				&& ( in_params.length & 1 ) == 0 )
		{
			for( int i = 0; i < in_params.length; i += 2 )
			{
				log.debug( "pair: " + in_params[ i ] + ", " + in_params[ i + 1 ] );
				try
				{
					mb.addPart( in_params[ i ], new StringBody( in_params[ i + 1 ], charset ) );
				}
				catch( final UnsupportedEncodingException e )
				{
				}
			}
		}
		log.debug( "Multipart content-type: " + mb.getContentType() );
		
		return mb;
	}
	
	public static UrlEncodedFormEntity buildFormEntity( final String... in_params )
	{
		final List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		if( in_params != null
				&& in_params.length > 0
				&& ( in_params.length & 1 ) == 0 )
		{
			for( int i = 0; i < in_params.length; i += 2 )
			{
				log.debug( "pair: " + in_params[ i ] + ", " + in_params[ i + 1 ] );
				nvps.add( new BasicNameValuePair(in_params[ i ], in_params[ i + 1 ]) );
			}
		}
		
		UrlEncodedFormEntity entity = null;
		try
		{
			// Values are URL-encoded as UTF-8. The list may be empty under the same pairing rule
			// as buildMultipart.
			entity = new UrlEncodedFormEntity( nvps, charset.name() );
		}
		catch( final UnsupportedEncodingException e )
		{
			entity = null;
		}
		
		return entity;
	}
	
	/**
	 * The multipart counterpart of getOrNull: an IOException or any non-200 status yields null,
	 * and a 408 additionally logs a timeout line.
	 */
	public static HttpResponse postFileChecked( final String in_url, final String in_fileField, final File in_file, final String... in_params )
	{
		HttpResponse res = null;

		try
		{
			res = postMultipartFile( in_url, in_fileField, in_file, in_params );
		}
		catch( final IOException e )
		{
			log.logException( e );
			return res;
		}

		final int statusCode = res.getStatusLine().getStatusCode();

		if( statusCode == 200 )
		{
		}
		else
		{
			res = null;
			log.debug( "req error: " + in_url );

			if( statusCode == 408 ) // 408 Request Timeout
			{
				log.debug( "TIMEOUT: " + in_url );
			}
		}

		return res;
	}
	
	/**
	 * URLを指定してファイルに保存します。
	 * @param in_url ダウンロードするファイルのURL 
	 * @param in_localFileName ファイル名（キャッシュディレクトリ内）
	 * @return 取得したファイルを返します
	 */
	public static File downloadFile( final String in_url, final String in_localFileName )
	{
		File file = null;

		final HttpResponse ares = getOrNull( in_url );
		if( ares != null )
		{
			final File cacheDir = MaterialCache.getCacheDir();
			// The file goes into MaterialCache's cache directory, and an existing file with the
			// same name is overwritten.
			final File outFile = new File( cacheDir, in_localFileName );

			FileOutputStream fo = null;
			try
			{
				fo = new FileOutputStream( outFile );
			}
			catch( final FileNotFoundException e )
			{
				return file;
			}

			try
			{
				ares.getEntity().writeTo( fo );
				fo.close();

				// The file is returned only after the whole entity is written and the stream
				// closed; otherwise the result is null.
				file = outFile;
			}
			catch( final IOException e )
			{
				log.logException( e );
			}
		}
		return file;
	}
	
	/**
	 * HTTPレスポンスからJSONを読み出す。
	 */
	private static JSONObject parseJson( final HttpResponse in_res ) throws IOException
	{
		final String jsonString = readBody( in_res );
		log.debug( "JSONstring:" + jsonString );

		JSONObject jo = null;
		try
		{
			jo = new JSONObject( jsonString );
		}
		catch( final JSONException e )
		{
			log.logException( e );
			jo = null;
		}

		return jo;
	}
	
	private static String readBody( final HttpResponse in_res ) throws IOException
	{
		final InputStream is = in_res.getEntity().getContent();
		BufferedReader reader = null;
		final StringBuilder sb = new StringBuilder();
		try
		{
			String line = null;
			reader = new BufferedReader( new InputStreamReader( is ) );
			while( ( line = reader.readLine() ) != null )
			{
				sb.append( line );
			}
		}
		finally
		{
			if( reader != null )
			{
				reader.close();
			}
			else
			{
				is.close();
			}
		}

		return sb.toString();
	}

	/**
	 * JSONを送受信します。
	 * @param in_activity アクティビティ
	 * @param in_url 送信先
	 * @param in_responseTextId エラー時に表示される文字列
	 * @param in_file 送るファイル
	 * @return 失敗、もしくはサーバが想定外の値を送ってきたら、null
	 */
	public static JSONObject requestJsonWithFile( final Activity in_activity
			, final String in_url, final int in_responseTextId, final File in_file )
	{
		JSONObject json = null;

		try
		{
			final HttpResponse res;
			if( in_file == null )
			{
				res = get( in_url );
			}
			else
			{
				res = postMultipartFile( in_url, "data[Upload][file_name]", in_file );
			}
			json = res==null ? null : parseJson( res );
			if( json != null )
			{
			}
			else
			{
				DialogHelper.postToast( in_activity, in_responseTextId );
			}
		}
		catch( final SSLException e )
		{
			DialogHelper.postToast( in_activity, R.string.certificate_failed );
		}
		catch( final IOException e )
		{
			DialogHelper.postToast( in_activity, R.string.net_unavailable );
		}
		
		return json;
	}
	
	/**
	 * JSONをmultipartで送受信します。
	 * @param in_activity アクティビティ
	 * @param in_url 送信先
	 * @param in_responseTextId エラー時に表示される文字列
	 * @param in_stream 送るファイル
	 * @param in_params 任意のフィールド名・フィールド値。
	 * @return 失敗、もしくはサーバが想定外の値を送ってきたら、null
	 */
	public static JSONObject requestJsonWithStream( final Activity in_activity
			, final String in_url, final int in_responseTextId
			, final InputStream in_stream, final String... in_params )
	{
		JSONObject json = null;

		try
		{
			final HttpResponse res;
			if( in_stream == null )
			{
				res = post( in_url );
			}
			else
			{
				res = postMultipartStream( in_url, in_stream, in_params );
			}
			json = res==null ? null : parseJson( res );
			if( json != null )
			{
			}
			else
			{
				DialogHelper.postToast( in_activity, in_responseTextId );
			}
		}
		catch( final IOException e )
		{
			DialogHelper.postToast( in_activity, R.string.net_unavailable );
		}

		return json;
	}
	
	/**
	 * JSONのGETリクエスト
	 */
	public static JSONObject getJson( final String in_url )
	{
		JSONObject json = null;
		
		final HttpResponse res = HttpHelper.getOrNull( in_url );
		if( res != null )
		{
			try
			{
				json = HttpHelper.parseJson( res );
			}
			catch( final IOException e )
			{
				log.logException( e );
			}
		}

		return json;
	}
	
	/**
	 * JSONのPOSTリクエスト
	 */
	public static JSONObject postJson( final String in_url )
	{
		JSONObject json = null;

		try
		{
			final HttpResponse res = HttpHelper.post( in_url );
			if( res != null )
			{
				json = HttpHelper.parseJson( res );
			}
		}
		catch( final IOException e )
		{
			log.logException( e );
		}

		return json;
	}
	
	/**
	 * Uses postFileChecked, so non-200 responses give null before any parsing.
	 */
	public static JSONObject postFileJson( final String in_url, final String in_fileField, final File in_file, final String... in_params )
	{
		JSONObject json = null;

		final HttpResponse res = HttpHelper.postFileChecked( in_url, in_fileField, in_file, in_params );
		if( res != null )
		{
			try
			{
				json = HttpHelper.parseJson( res );
			}
			catch( final IOException e )
			{
				log.logException( e );
			}
		}

		return json;
	}
	
	/**
	 * I/O errors propagate to the caller, and the status is not checked.
	 */
	public static JSONObject fetchJsonDirect( final String in_url ) throws IOException
	{
		final HttpResponse res = HttpHelper.get( in_url );
		final JSONObject json = res==null ? null : HttpHelper.parseJson( res );
		return json;
	}

	/**
	 * Returns null if the POST fails and otherwise returns the body text, whatever the status
	 * code.
	 */
	public static String postText( final String in_url )
	{
		String text = null;

		final HttpResponse res;
		try
		{
			res = HttpHelper.post( in_url );
		}
		catch( final IOException e )
		{
			return text;
		}

		if( res == null )
		{
			return text;
		}

		try
		{
			text = HttpHelper.readBody( res );
		}
		catch( final IOException e )
		{
			log.logException( e );
		}
		
		return text;
	}
	
	/**
	 * Parses the bundled X.509 certificate into an SslCertificate and returns null if parsing
	 * fails.
	 */
	public static SslCertificate loadCertificate( final Context in_context )
	{
		SslCertificate ssl = null;
		InputStream streamKeystore = in_context.getResources().openRawResource( R.raw.rapidssl_ca_certificate );
		if( streamKeystore != null )
		{
			try
			{
				final CertificateFactory cf = CertificateFactory.getInstance( "X.509" );
				final X509Certificate x509 = (X509Certificate)cf.generateCertificate( streamKeystore );
				ssl = new SslCertificate( x509 );
			}
			catch( final CertificateException e )
			{
				ssl = null;
			}
		}
		return ssl;
	}
}
