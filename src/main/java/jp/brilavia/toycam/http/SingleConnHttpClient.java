/*
 * A DefaultHttpClient whose single-connection manager uses HttpHelper's shared scheme registry, so
 * its https requests go through the bundled trust store.
 */
package jp.brilavia.toycam.http;

import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.SingleClientConnManager;

class SingleConnHttpClient extends DefaultHttpClient
{
	@Override
	protected ClientConnectionManager createClientConnectionManager()
	{
		return new SingleClientConnManager( getParams(), HttpHelper.schemeRegistry );
	}
}
