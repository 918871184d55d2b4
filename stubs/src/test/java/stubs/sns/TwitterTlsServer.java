package stubs.sns;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.util.Date;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;
import javax.security.auth.x500.X500Principal;

import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.x509.X509V3CertificateGenerator;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

/**
 * Stand-in (tests only) for Twitter's xAuth access-token URL, which twitter4j 2.2.6 takes from
 * oauth.accessTokenURL with https: TwitterServer's port (one at a time), a self-signed certificate
 * that only {@link #trust()} trusts. A signed client_auth request with the user's password gets a
 * token for that user, others 401.
 */
public class TwitterTlsServer {
	private final HttpsServer server;
	private final SSLContext context = SSLContext.getInstance("TLS");
	private final String user;
	private final String password;

	public TwitterTlsServer(String user, String password) throws Exception {
		this.user = user;
		this.password = password;
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(2048);
		KeyPair pair = generator.generateKeyPair();
		X509V3CertificateGenerator cert = new X509V3CertificateGenerator();
		X500Principal name = new X500Principal("CN=127.0.0.1");
		cert.setSerialNumber(BigInteger.ONE);
		cert.setIssuerDN(name);
		cert.setSubjectDN(name);
		cert.setNotBefore(new Date(0));
		cert.setNotAfter(new Date(System.currentTimeMillis() + 3600000));
		cert.setPublicKey(pair.getPublic());
		cert.setSignatureAlgorithm("SHA256withRSA");
		cert.addExtension(Extension.subjectAlternativeName, false, new GeneralNames(new GeneralName(GeneralName.iPAddress, "127.0.0.1")));
		KeyStore store = KeyStore.getInstance("PKCS12");
		store.load(null, null);
		store.setKeyEntry("twitter", pair.getPrivate(), new char[0], new Certificate[] { cert.generate(pair.getPrivate()) });
		KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keys.init(store, new char[0]);
		TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		trust.init(store);
		context.init(keys.getKeyManagers(), trust.getTrustManagers(), null);
		server = HttpsServer.create(new InetSocketAddress("127.0.0.1", TwitterServer.PORT), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(context));
		server.createContext("/oauth/access_token", this::handle);
		server.start();
	}

	public SSLSocketFactory trust() {
		return context.getSocketFactory();
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String form = "&" + URLDecoder.decode(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), StandardCharsets.UTF_8) + "&";
		// Only checks that the Authorization header carries an oauth_signature, without verifying
		// it as Twitter does, so any signature value passes when the form has client_auth and the
		// expected user name and password.
		boolean granted = String.valueOf(exchange.getRequestHeaders().getFirst("Authorization")).matches("OAuth .*oauth_signature=.*")
				&& form.contains("&x_auth_mode=client_auth&") && form.contains("&x_auth_username=" + user + "&")
				&& form.contains("&x_auth_password=" + password + "&");
		// The token is not recorded in TwitterServer's issued map, so, unlike an xAuth token from
		// Twitter, it is refused by that server's API paths.
		String issued = Long.toHexString(System.nanoTime());
		byte[] body = (granted ? "oauth_token=1-xa" + issued + "&oauth_token_secret=xs" + issued + "&user_id=1&screen_name=" + user
				: "refused").getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(granted ? 200 : 401, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
