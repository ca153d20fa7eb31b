package common;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

/**
 * Proxy HTTP par lequel sont ouvertes les connexions vers les fichiers distants, avec
 * authentification Basic quand un utilisateur est donne.
 */
public class CDPPProxy {

	private final Proxy mProxy;
	private String mCredentials = null;
	private final List<HttpURLConnection> mConnections = new ArrayList<HttpURLConnection>();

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
		HttpURLConnection lConnection = (HttpURLConnection) pUrl.openConnection(mProxy);
		if (mCredentials != null) {
			lConnection.setRequestProperty("Proxy-Authorization", "Basic " + mCredentials);
		}
		mConnections.add(lConnection);
		return lConnection;
	}

	/**
	 * Ferme les connexions ouvertes.
	 */
	public void disconnect() {
		for (HttpURLConnection lConnection : mConnections) {
			lConnection.disconnect();
		}
		mConnections.clear();
	}
}
