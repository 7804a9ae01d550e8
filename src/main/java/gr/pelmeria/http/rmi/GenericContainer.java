/*
 * Routes requests to handlers registered by pattern and otherwise falls back to the inherited
 * reflective method-path handling.
 */
package gr.pelmeria.http.rmi;

import java.io.IOException;
import java.util.HashMap;
import java.util.Set;

import org.simpleframework.http.Request;
import org.simpleframework.http.Response;

public class GenericContainer extends ReflectionContainer {

	private Object component = null;
	
	private HashMap<String, IRestRequestHandler> handlerMap = new HashMap<String, IRestRequestHandler>();
	
	public GenericContainer() throws IOException {
		this(-1);
	}

	public GenericContainer(int port) throws IOException {
		this(null, port);
	}

	public GenericContainer(String ip, int port) throws IOException {
		super(ip, port);
	}

	@Override
	public void handle(Request request, Response response) {	
		String path = request.getPath().getPath();
		String directory = request.getPath().getDirectory();
		Set<String> patterns = this.handlerMap.keySet();
		// Matches when the directory equals the pattern exactly or the full path matches it as a
		// regular expression; HashMap order is unspecified, so when several patterns match, which
		// handler runs is not fixed.
		for(String pattern : patterns)
			if( directory.equals(pattern) || path.matches(pattern) ) {
				IRestRequestHandler handler = handlerMap.get(pattern);
				handler.handle(request, response);
				return;
			}
		super.handle(request, response);
	}
	
	/**
	 * Registering the same pattern again replaces its earlier handler.
	 */
	public void defineRequestHandler(String pattern, IRestRequestHandler rh) {
		rh.setComponentContainer(this);
		rh.setPattern(pattern);
		this.handlerMap.put(pattern, rh);
	}
	
	public Object getComponent() {
		return component;
	}

	public void setComponent(Object component) {
		this.component = component;
	}	
	
}
