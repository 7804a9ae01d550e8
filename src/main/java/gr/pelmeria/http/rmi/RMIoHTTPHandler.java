/*
 * Invocation handler for dynamic proxies that sends each call as a post of its arguments to the
 * method's name resolved against a base URI, returning the post's result; with base path /app/, a
 * call to sum posts to /app/sum.
 */
package gr.pelmeria.http.rmi;

import gr.pelmeria.RestUtil;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.net.URI;

public class RMIoHTTPHandler implements InvocationHandler {

	protected URI uri;
	
	public RMIoHTTPHandler(URI uri) {
		this.uri = RestUtil.ensureDirectory(uri);
	}
	
	@Override
	public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
		Object retVal = RestUtil.postToReflContainer(uri.resolve(method.getName()).toString(), args);
		return retVal;
	}

	public URI getUri() {
		return uri;
	}

	public void setUri(URI uri) {
		this.uri = RestUtil.ensureDirectory(uri);
	}
	
}
