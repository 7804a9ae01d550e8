package gr.pelmeria.http;

import gr.pelmeria.RestUtil;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URI;

import org.simpleframework.http.core.Container;
import org.simpleframework.transport.connect.Connection;
import org.simpleframework.transport.connect.SocketConnection;

/**
 * A Simple framework container that listens as soon as it is constructed.
 */
public abstract class AbstractContainer implements Container {
	/** The first port tried when the caller does not care about the port. */
	public static final int DEF_PORT = 8090;

	private String ip;
	private int port;
	private transient Connection connection;

	/**
	 * @param ip
	 *            - "null" listens on every address.
	 * @param port
	 *            - "port<=0" takes the first free port from {@link #DEF_PORT} up.
	 * @throws IOException
	 */
	public AbstractContainer(String ip, int port) throws IOException {
		// Ports are probed upwards one at a time from DEF_PORT. A port taken between this check
		// and the connect below still makes the connect throw.
		if (port <= 0) {
			port = DEF_PORT;
			while (!RestUtil.isTCPPortAvailable(port)) {
				port++;
			}
		}
		this.ip = ip;
		this.port = port;
		// Listening begins here, before the body of any subclass constructor has run.
		this.connection = new SocketConnection(this);
		this.connection.connect(ip == null ? new InetSocketAddress(port)
				: new InetSocketAddress(ip, port));
	}

	public String getServerDescr() {
		return getClass().getSimpleName() + " (Simple 4.1)";
	}

	public URI getBaseURI() {
		// Bound to every address, the server is described as localhost.
		return URI.create("http://" + (ip == null ? "localhost" : ip) + ":"
				+ port + "/");
	}
}
