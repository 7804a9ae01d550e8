package gr.pelmeria.http;

import gr.pelmeria.FormatUtil;
import gr.pelmeria.ReflUtil;
import gr.pelmeria.RestUtil;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.net.URI;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Client side of an {@link ObjectRequestHandler}: each call of the remote
 * interface becomes the HTTP request of its resource binding.
 */
public class HTTPInvocationHandler implements InvocationHandler {

	private static final Pattern PATH_PARAM = Pattern.compile(RestUtil.PATH_PARAM_REGEX);

	protected URI uri;
	protected Class<?> remoteInterface;

	public HTTPInvocationHandler(URI uri, Class<?> remoteInterface) {
		this.uri = RestUtil.ensureDirectory(uri);
		this.remoteInterface = remoteInterface;
	}

	@Override
	public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
		ResourceBinding rb = ReflUtil.getResourceBindingFor(method, null);
		// args is null for a method that takes no arguments.
		boolean[] isConsumedParam = new boolean[args == null ? 0 : args.length];

		// path parameters are filled in, in order, and left out of the rest of the request
		Matcher m = PATH_PARAM.matcher(rb.getFullPathPattern());
		StringBuffer path = new StringBuffer();
		for (int k = 0; m.find(); k++) {
			// The k-th path group is filled from the argument index the binding gives for it.
			int argIndex = rb.getHandlerParamIndex(k);
			isConsumedParam[argIndex] = true;
			// a path takes a space as %20, not as the form encoding's "+"
			m.appendReplacement(path, Matcher.quoteReplacement(RestUtil.urlencode(
					FormatUtil.toString(args[argIndex])).replace("+", "%20")));
		}
		m.appendTail(path);

		// Only the binding's first HTTP method is used. Arguments that were not consumed by the
		// path go out as request parameters.
		return RestUtil.invoke(uri.resolve(path.toString()).toString(),
				rb.getHttpMethods()[0], rb.getHttpParamNames(), isConsumedParam, args);
	}
}
