package common;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Proxy HTTP par lequel sont ouvertes les connexions vers les fichiers distants, avec
 * authentification Basic quand un utilisateur est donne.
 */
public class CDPPProxy {

	private final Proxy mProxy;
	private String mCredentials = null;
	private HttpURLConnection mConnection = null;

	public CDPPProxy(String pHost, String pPort) {
		mProxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(pHost, Integer.parseInt(pPort)));
	}

	public CDPPProxy(String pHost, String pPort, String pUsername) {
		this(pHost, pPort, pUsername, "");
	}

	public CDPPProxy(String pHost, String pPort, String pUsername, String pPassword) {
		this(pHost, pPort);
		mCredentials = Base64.getEncoder().encodeToString(
				(pUsername + ":" + pPassword).getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * Ouvre une connexion vers l'URL au travers du proxy.
	 */
	public HttpURLConnection openConnection(URL pUrl) throws IOException {
		disconnect();
		mConnection = (HttpURLConnection) pUrl.openConnection(mProxy);
		if (mCredentials != null) {
			mConnection.setRequestProperty("Proxy-Authorization", "Basic " + mCredentials);
		}
		return mConnection;
	}

	/**
	 * Ferme la derniere connexion ouverte.
	 */
	public void disconnect() {
		if (mConnection != null) {
			mConnection.disconnect();
			mConnection = null;
		}
	}
}
