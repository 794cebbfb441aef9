/*
 * Part of the platform stand-in server (see PlatformServer): its https side. Through the proxy settings an
 * https request arrives as CONNECT host:443; PlatformServer answers it and hands the socket here, which
 * speaks TLS with the stand-in's certificate (stubs/server/tls/standin.p12, made once with keytool for the
 * https hosts the SDK names) and serves the request inside like any other. trust() is the host's part: the
 * JVM trusts that certificate through stubs/server/tls/truststore.p12.
 */
package standin;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.Socket;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;

final class Tls {

	private static final String DIR = "stubs/server/tls/";
	private static final String PASSWORD = "standin-tls";

	private static SSLContext serverContext;

	private Tls() {
	}

	/** Speaks TLS on a socket whose CONNECT has been answered, then serves the request inside. */
	static void serve(PlatformServer server, Socket socket, String hostPort) throws Exception {
		int colon = hostPort.lastIndexOf(':');
		String host = colon < 0 ? hostPort : hostPort.substring(0, colon);
		int port = colon < 0 ? 443 : Integer.parseInt(hostPort.substring(colon + 1));
		try (SSLSocket tls = (SSLSocket) serverContext().getSocketFactory().createSocket(socket, host, port, true)) {
			tls.setUseClientMode(false);
			Map<String, String> headers = new HashMap<>();
			String requestLine = PlatformServer.readHead(tls.getInputStream(), headers);
			if (requestLine != null) {
				String[] parts = requestLine.split(" ");
				server.handle(parts[0], parts[1], headers, tls.getInputStream(), tls.getOutputStream());
			}
		}
	}

	/** Makes this JVM trust the stand-in's certificate, for https connections made from now on. */
	static void trust() {
		String path = new File(DIR + "truststore.p12").getAbsolutePath();
		System.setProperty("javax.net.ssl.trustStore", path);
		System.setProperty("javax.net.ssl.trustStorePassword", PASSWORD);
		System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
		try {
			// The JVM's default SSLContext reads those properties once; an earlier https use has fixed it already.
			TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			trust.init(load("truststore.p12"));
			SSLContext context = SSLContext.getInstance("TLS");
			context.init(null, trust.getTrustManagers(), null);
			HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static synchronized SSLContext serverContext() throws Exception {
		if (serverContext == null) {
			KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			keys.init(load("standin.p12"), PASSWORD.toCharArray());
			serverContext = SSLContext.getInstance("TLS");
			serverContext.init(keys.getKeyManagers(), null, null);
		}
		return serverContext;
	}

	private static KeyStore load(String name) throws Exception {
		KeyStore store = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(DIR + name)) {
			store.load(in, PASSWORD.toCharArray());
		}
		return store;
	}
}
