package gr.pelmeria;

import gr.pelmeria.http.BasicContainer;
import gr.pelmeria.http.HTTPInvocationHandler;
import gr.pelmeria.http.HTTPMethod;
import gr.pelmeria.http.ObjectRequestHandler;
import gr.pelmeria.http.rmi.RMIoHTTPHandler;

import java.io.IOException;
import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Arrays;

import org.simpleframework.http.parse.PathParser;

import us.monoid.web.AbstractContent;
import us.monoid.web.FormData;
import us.monoid.web.Resty;
import us.monoid.web.TraceContent;
import us.monoid.web.XMLResource;
import us.monoid.web.mime.MultipartContent;

/**
 * Static helpers for calling remote objects over HTTP, building client proxies and exporting
 * objects through a BasicContainer.
 */
public final class RestUtil {

	public static final String PATH_PARAM_REGEX = "\\([^\\)]*\\)";

	/**
	 * One Resty instance is shared by every call here, so credentials registered through auth()
	 * apply to all later requests.
	 */
	private static final Resty resty = new Resty();

	/**
	 * Wraps the given content in a {@link TraceContent}. Use to conditionally
	 * add tracing to GET/POST etc. requests via code like this:
	 * 
	 * content = isTracing() ? trace(someContent) : someContent;
	 * 
	 * @param someContent
	 * @return
	 */
	public static AbstractContent trace(AbstractContent someContent) {
		return new TraceContent(someContent);
	}

	public static FormData[] makeArgsFor(String url, Object[] args) {
		// Null or empty args give null, not an empty array.
		if (args == null || args.length == 0) {
			return null;
		}

		PathParser pp = new PathParser(url);
		// Form fields are named "<segIdx>.<i>", where segIdx is the segment count minus 2. For
		// example, a path with three segments gives prefix 1, so the fields are "1.0", "1.1", and
		// so on.
		int segIdx = pp.getSegments().length - 2;

		FormData[] mcArgs = new FormData[args.length];

		for (int i = 0; i < args.length; i++) {
			mcArgs[i] = Resty.data(segIdx + "." + i, XMLUtil.toXML(args[i]));
		}

		return mcArgs;
	}

	public static Object postToReflContainer(String url, Object... args) {
		if (url == null || url.length() == 0) {
			return null;
		}
		String txtStr = null;
		try {
			// With arguments the call is sent as a form POST; without them it is a plain GET.
			if (args != null && args.length != 0) {
				txtStr = resty.text(url, Resty.form(makeArgsFor(url, args)))
						.toString();
			} else {
				txtStr = resty.text(url).toString();
			}

			return XMLUtil.toObject(txtStr);
		} catch (IOException e) {
			// IOException is wrapped in an unchecked exception, so callers never see a checked
			// one.
			throw new RemoteMethodInvocationException(
					"Exception during invocation of remote method @ " + url, e);
		}
	}

	public static Object invoke(String url, HTTPMethod httpMethod,
			String[] httpParamNames, boolean[] isConsumedParam, Object... args)
			throws Exception {
		if (url == null || url.length() == 0) {
			return null;
		}

		// This comes after the empty check, so an empty url still returns null. The query string
		// is added after it, giving "...xml?a=...".
		url += ".xml";

		XMLResource xmlRes = null;

		switch (httpMethod) {
		case GET:
			StringBuilder query = new StringBuilder("?");

			// isConsumedParam and httpParamNames are index-aligned with args. Each value is
			// serialized to XML and then URL-encoded.
			for (int i = 0; args != null && i < args.length; i++) {
				if (isConsumedParam[i]) {
					continue;
				}
				// The builder starts as "?", so a length of 1 means no pair has been written yet.
				if (query.length() > 1) {
					query.append("&");
				}
				query.append(httpParamNames[i] + "="
						+ urlencode(XMLUtil.toXML(args[i])));
			}

			// A bare "?" is never appended when every argument is consumed or there are none.
			if (query.length() > 1) {
				url += query.toString();
			}

			xmlRes = resty.xml(url);
			break;
		case POST:

			// Non-consumed arguments become form fields named by httpParamNames.
			ArrayList<FormData> alData = new ArrayList<FormData>();

			if (args != null && args.length > 0) {
				for (int i = 0; i < args.length; i++) {
					if (isConsumedParam[i]) {
						continue;
					}
					alData.add(Resty.data(httpParamNames[i],
							XMLUtil.toXML(args[i])));
				}
			}

			FormData[] aData = new FormData[alData.size()];
			aData = alData.toArray(aData);
			xmlRes = resty.xml(url, Resty.form(aData));

			break;
		case PUT:
			// This empty body is sent if no non-consumed argument exists.
			AbstractContent content = Resty.put(Resty.content(""));
			// only the first non-consumed argument is sent as the body
			for (int i = 0; args != null && i < args.length; i++) {
				if (isConsumedParam[i]) {
					continue;
				}

				content = Resty.put(Resty.content(XMLUtil.toXML(args[i])));
				break;
			}

			xmlRes = resty.xml(url, content);
			break;
		case DELETE:
			// DELETE sends no arguments at all.
			xmlRes = resty.xml(url, Resty.delete());
			break;
		default:
			break;
		}

		// notify about remote exceptions flying back
		HttpURLConnection connection = xmlRes.http();
		// A response carrying this header holds a serialized exception instead of a result. It
		// becomes the cause of the thrown exception, so it must be checked before normal
		// deserialization.
		if (connection.getHeaderField("X-java-lang-Exception") != null) {
			Exception e = (Exception) XMLUtil.toObject(xmlRes.toString());
			throw new RemoteMethodInvocationException(
					"Exception during invocation of remote method @ " + url
							+ " using HTTP-" + httpMethod + " with arguments: "
							+ Arrays.toString(args), e);
		}

		// An empty body, for example from a void method, yields null.
		if (xmlRes == null || xmlRes.toString().length() == 0) {
			return null;
		}

		return XMLUtil.toObject(xmlRes.toString());
	}

	/**
	 * Helps building a client-side proxy to a remote non-(by default)-Serializable object.
	 * The assumption is that the remote server exports a (RMI) interface - i.e. no non Serializable types in 
	 * the method signatures!
	 * @param uri
	 * @param remoteClass - must have been cast-able remotely
	 * @return
	 * @throws ClassCastException - if the remote class cannot be cast to "remoteClass" (initial validation)
	 * @throws RemoteMethodInvocationException - if the remote object suddenly becomes down or throws exception in a remote method call
	 */
	public static <T> T getXRMIoHTTPProxy(URI uri, Class<T> remoteClass) throws ClassCastException {
		// Validation is on by default, costing one remote request.
		return getXRMIoHTTPProxy(uri, remoteClass, true);
	}
	
	/**
	 * Helps building a client-side proxy to a remote non-(by default)-Serializable object.
	 * The assumption is that the remote server exports a (RMI) interface - i.e. no non Serializable types in 
	 * the method signatures!
	 * @param uri
	 * @param remoteClass - if "validate == true", it must have been cast-able remotely (otherwise an exception flies).
	 * @param validate whether to bother making a request in order to make sure "remoteClass" is indeed supported by the exported remote object.
	 * The option is provided for cases the server supports "asSubclassOf(remoteClass)" despite "remoteClass" being
	 * and Interface or "Object". otherwise, initial validation would fail but subsequent invocation will work.
	 * @return
	 * @throws ClassCastException - if the remote class cannot be cast to "remoteClass" (initial validation)
	 * @throws RemoteMethodInvocationException - if the remote object suddenly becomes down or throws exception in a remote method call
	 */
	public static <T> T getXRMIoHTTPProxy(URI uri, Class<T> remoteClass, boolean validate) throws ClassCastException {
		// An unreachable server also ends in ClassCastException, because the check returns false
		// on any IOException.
		if(validate && !isAssignableFrom(remoteClass, uri)) {
			throw new ClassCastException(uri.toString() + " is either down or cannot be cast to " + remoteClass.getName());
		}
		
		RMIoHTTPHandler riHandler = new RMIoHTTPHandler(uri);
		// The proxy implements only remoteClass. Every call goes through RMIoHTTPHandler.
		return (T)Proxy.newProxyInstance(remoteClass.getClassLoader(), new Class[] {remoteClass}, riHandler);
	}
	
	/**
	 * Tells whether remote object can be cast to superClass.
	 * Just makes the remote "getClass/asSubclass" call.
	 * @param superClass
	 * @param uri
	 * @return
	 */
	public static boolean isAssignableFrom(Class<?> superClass, URI uri) {
		try {
			String strUri = ensureDirectory(uri).resolve("getClass/").resolve("asSubclass").toString();
			// superClass is sent as the single form argument. Any IOException counts as not
			// assignable.
			MultipartContent content = Resty.form(makeArgsFor(strUri, new Object[] {superClass}));
			resty.text(strUri, content);
		} catch(IOException ioe) {
			return false;
		}
		return true;
	}

	public static <T> T getHTTPProxy(String strUri, Class<T> remoteInterface)
			throws URISyntaxException {
		URI uri = new URI(strUri);

		return getHTTPProxy(uri, remoteInterface);
	}

	public static <T> T getHTTPProxy(URI uri, Class<T> remoteInterface) {
		HTTPInvocationHandler riHandler = new HTTPInvocationHandler(uri,
				remoteInterface);

		return (T) Proxy.newProxyInstance(remoteInterface.getClassLoader(),
				new Class[] { remoteInterface }, riHandler);
	}

	public static URI ensureDirectory(URI uri) {
		if (uri == null) {
			return null;
		}

		if (!uri.getPath().endsWith("/")) {
			try {
				String str = uri.toString();
				// the raw path ends where the query or the fragment begins
				int index = str.length() - uri.getRawPath().length()
						- (uri.getRawQuery() == null ? 0 : uri.getRawQuery().length() + 1)
						- (uri.getRawFragment() == null ? 0 : uri.getRawFragment().length() + 1);
				str = str.substring(0, index) + uri.getRawPath() + "/"
						+ str.substring(index + uri.getRawPath().length());
				return new URI(str);
			} catch (URISyntaxException e) {
				// If the rebuilt string does not parse, the input is returned unchanged.
				return uri;
			}
		} else {
			return uri;
		}
	}

	public static String ensureDirectory(String uri) {
		// Null maps to the root "/".
		if (uri == null) {
			return "/";
		}

		if (!uri.endsWith("/")) {
			return uri + "/";
		} else {
			return uri;
		}
	}

	public static String urlencode(String unencodedString) {
		return Resty.enc(unencodedString);
	}

	public static void auth(URI uri, String user, char[] pass) {
		resty.authenticate(uri, user, pass);
	}

	/**
	 * <p>
	 * Determines the MIME type of the file based on it's extension.
	 * Supports .xml, .json, .txt, .html, .htm, .htmls
	 * </p>
	 * 
	 * @param path
	 * @return
	 */
	public static String getTypeByExtension(String path) {
		// path must not be null. Matching ignores case, and unknown extensions give null.
		String pathLower = path.toLowerCase();

		if (pathLower.endsWith(".xml")) {
			return "text/xml";
		} else if (pathLower.endsWith(".json")) {
			return "application/json";
		} else if (pathLower.endsWith(".txt")) {
			return "text/plain";
		} else if (pathLower.endsWith(".html") || pathLower.endsWith(".htm")
				|| pathLower.endsWith(".htmls")) {
			return "text/html";
		}
		return null;
	}

	/**
	 * Quick way to expose the plain old java "objectGraph" through the (simple)
	 * HTTP framework. The object "rootObj" will appear at "/" path (or
	 * "basePath" root path if provided, e.g. "/test") of the provided HTTP
	 * container. Base path allows to shift or map the root of the object graph
	 * into a folder (e.g. "/test"), so that coexistence with other (e.g.)
	 * HTTPHandlers is possible.
	 * 
	 * @param basePath
	 * @param rootObj
	 * @param bc
	 * @return
	 */
	public static ObjectRequestHandler addObjectHandler(String basePath,
			Object rootObj, BasicContainer bc) {
		ObjectRequestHandler handler = new ObjectRequestHandler(rootObj);
		// Null basePath maps the graph at "/". The handler is returned so it can be configured
		// further.
		handler.setBasePath(basePath);
		bc.addHandler(handler);
		return handler;
	}

	public static BasicContainer newObjectContainer(Object rootObj) {
		return newObjectContainer(-1, rootObj, null);
	}

	public static BasicContainer newObjectContainer(int port, Object rootObj) {
		return newObjectContainer(port, rootObj, null);
	}

	/**
	 * Quick and simple way to turn a plain old java object/primitive/array into
	 * an object exporting through the HTTP framework. "-1" or any "port<=0"
	 * means "don't care about the port".
	 * 
	 * @param port
	 * @param rootObj
	 * @param basePath
	 *            - "null" maps the root path at "/".
	 * @return
	 */
	public static BasicContainer newObjectContainer(int port, Object rootObj,
			String basePath) {
		BasicContainer bc;
		try {
			// Any port <= 0 uses the no-argument constructor.
			bc = port <= 0 ? new BasicContainer() : new BasicContainer(port);
			addObjectHandler(basePath, rootObj, bc);
			return bc;
		} catch (IOException ioe) {
			// On IOException the error is printed and null is returned, so callers must check for
			// null.
			ioe.printStackTrace();
			return null;
		}
	}

	/**
	 * Checks to see if a specific port is available.
	 *
	 * @param port
	 *            the port to check for availability
	 */
	public static boolean isTCPPortAvailable(int port) {
		// Accepts 0 to 65535. Port 0 binds any free port, so it reports true unless binding fails
		// entirely.
		if (port < 0 || port > 65535) {
			throw new IllegalArgumentException("Invalid start port: " + port);
		}

		boolean isAvailable = false;
		ServerSocket ss = null;
		try {
			ss = new ServerSocket(port);
			ss.setReuseAddress(true);
			isAvailable = true;
		} catch (IOException e) {
		} finally {
			// The socket is closed again, so another process may take the port before the caller
			// binds it.
			if (ss != null) {
				try {
					ss.close();
				} catch (IOException e) {
					/* should not be thrown */
				}
			}
		}
		return isAvailable;
	}

}
