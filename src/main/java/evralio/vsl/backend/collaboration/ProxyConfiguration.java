package evralio.vsl.backend.collaboration;

import java.net.InetSocketAddress;
import java.net.Proxy;

/**
 * The HTTP proxy the client goes through, from the Java properties http.proxyHost and
 * http.proxyPort (80 if not given); none when http.proxyHost is not set.
 */
public class ProxyConfiguration {

	public static Proxy getProxy() {
		String host = System.getProperty("http.proxyHost");
		if (host == null || host.trim().isEmpty())
			return Proxy.NO_PROXY;
		return new Proxy(Proxy.Type.HTTP, InetSocketAddress.createUnresolved(host.trim(), Integer.getInteger("http.proxyPort", 80)));
	}
}
