package gr.pelmeria.http;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.simpleframework.http.Request;
import org.simpleframework.http.Response;

/**
 * Offers each request to its handlers, in the order they were added, until
 * one of them handles it. A request no handler takes is answered with 404.
 */
public class BasicContainer extends AbstractContainer {

	/**
	 * Copy-on-write, so handlers can be added while other threads are iterating over the list to
	 * serve requests.
	 */
	private final List<AbstractRequestHandler> handlers = new CopyOnWriteArrayList<AbstractRequestHandler>();

	public BasicContainer() throws IOException {
		// A non-positive port takes the first free port from DEF_PORT up.
		this(-1);
	}

	public BasicContainer(int port) throws IOException {
		super(null, port);
	}

	public void addHandler(AbstractRequestHandler handler) {
		handler.setContainer(this);
		handlers.add(handler);
	}

	@Override
	public void handle(Request request, Response response) {
		try {
			response.set("Server", getServerDescr());
			String path = request.getPath().getPath();
			for (AbstractRequestHandler handler : handlers) {
				String basePath = handler.getBasePath();
				// This is a plain string prefix test: a base path "/test" also takes "/testing/x".
				if ((basePath == null || path.startsWith(basePath))
						&& handler.handle(request, response)) {
					return;
				}
			}
			response.setCode(404);
			// Closing sends the 404 with an empty body.
			response.close();
		} catch (IOException e) {
			// An I/O failure is only printed, and the response is left as it stands.
			e.printStackTrace();
		}
	}
}
