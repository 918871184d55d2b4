/*
 * An Apache SSLSocketFactory that creates its sockets from a TLS context trusting the certificates
 * in the given key store. For layered sockets, it checks the host name right after the socket is
 * created. The super constructor receives the same store, but both createSocket overrides bypass
 * the parent and use sslContext.
 */
package jp.brilavia.toycam.http;

import java.io.IOException;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;

import org.apache.http.conn.ssl.SSLSocketFactory;

class TrustingSSLSocketFactory extends SSLSocketFactory
{
	private SSLContext sslContext;

	public TrustingSSLSocketFactory(final KeyStore truststore) throws NoSuchAlgorithmException, KeyManagementException, KeyStoreException, UnrecoverableKeyException
	{
		super(truststore);

		// 渡されたキーストアの証明書でサーバを検証する
		final TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		trustManagerFactory.init(truststore);
		sslContext = SSLContext.getInstance("TLS");
		// Passing null key managers means no client certificate is offered, and a null
		// SecureRandom selects the default source.
		sslContext.init(null, trustManagerFactory.getTrustManagers(), null);
	}

	@Override
	public Socket createSocket() throws IOException
	{
		return sslContext.getSocketFactory().createSocket();
	}

	@Override
	public Socket createSocket(final Socket socket, final String host, final int port, final boolean autoClose) throws IOException
	{
		final SSLSocket sslSocket = (SSLSocket) sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
		// verify throws an SSLException on a host-name mismatch, which aborts the request;
		// requestJsonWithFile reports that case with the certificate_failed toast.
		getHostnameVerifier().verify(host, sslSocket);
		return sslSocket;
	}
}
