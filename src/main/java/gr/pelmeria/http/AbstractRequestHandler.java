/*
 * Base of the handlers that a BasicContainer offers requests to. The container calls handle only
 * when the request path starts with the base path, or always when the base path is null. It tries
 * the next handler when handle returns false.
 */
package gr.pelmeria.http;

import java.io.IOException;
import java.util.List;

import org.simpleframework.http.Request;
import org.simpleframework.http.Response;

public abstract class AbstractRequestHandler {
	private String basePath;
	private List<ResourceBinding> bindings;
	private BasicContainer container;

	/**
	 * @return false if the request is not this handler's to answer
	 */
	public abstract boolean handle(Request request, Response response)
			throws IOException;

	public String getBasePath() {
		return basePath;
	}

	public void setBasePath(String basePath) {
		this.basePath = basePath;
	}

	public List<ResourceBinding> getBindings() {
		return bindings;
	}

	public void setBindings(List<ResourceBinding> bindings) {
		this.bindings = bindings;
	}

	public BasicContainer getContainer() {
		return container;
	}

	/**
	 * Set by BasicContainer.addHandler just before the handler is listed.
	 */
	public void setContainer(BasicContainer container) {
		this.container = container;
	}
}
