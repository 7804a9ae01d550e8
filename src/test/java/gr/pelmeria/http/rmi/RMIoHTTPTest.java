/*
 * Tests for calling Java methods over HTTP by URL path, run against a reflection container on port
 * 18301 and a generic container on port 18302. Arguments travel as XML in POST form fields, and
 * replies are turned back into objects with XMLUtil. The tests cover plain and chained calls,
 * error status codes, a typed client proxy and routing of regex path patterns to custom handlers.
 * The base URI is set once in serve, and every test except the routing test depends on it.
 */
package gr.pelmeria.http.rmi;

import static gr.pelmeria.Http.post;
import static gr.pelmeria.Http.send;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import gr.pelmeria.RestUtil;
import gr.pelmeria.XMLUtil;
import gr.pelmeria.http.HttpStatusCode;

import java.io.IOException;
import java.io.PrintStream;
import java.net.URI;
import java.net.http.HttpResponse;

import org.junit.BeforeClass;
import org.junit.Test;
import org.simpleframework.http.Request;
import org.simpleframework.http.Response;
import org.simpleframework.http.core.Container;

public class RMIoHTTPTest {
	/**
	 * Interface for the typed proxy; its methods mirror methods served by the remote object.
	 */
	public interface Remote {
		String test();

		String concat2(String strA, String strB);

		HttpStatusCode status(int code);
	}

	/** A caller's handler: answers with its pattern and the path. */
	static class EchoHandler implements IRestRequestHandler {
		private String pattern;
		private GenericContainer container;

		@Override
		public void handle(Request request, Response response) {
			// Try-with-resources closes the stream, which ends the response body; an IOException
			// is rethrown unchecked.
			try (PrintStream body = response.getPrintStream()) {
				body.print(pattern + " " + request.getPath().getPath());
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
		}

		@Override
		public String getPattern() {
			return pattern;
		}

		@Override
		public void setPattern(String pattern) {
			this.pattern = pattern;
		}

		@Override
		public GenericContainer getComponentContainer() {
			return container;
		}

		@Override
		public void setComponentContainer(GenericContainer container) {
			this.container = container;
		}
	}

	private static URI base;

	@BeforeClass
	public static void serve() throws IOException {
		base = new ReflectionContainerTest(18301).getBaseURI();
	}

	/**
	 * Fields go in as name/value pairs; the reply body is decoded from XML.
	 */
	private static Object call(String path, String... fields) throws Exception {
		return XMLUtil.toObject(post(base + path, fields).body());
	}

	@Test
	public void callsMethodsByPath() throws Exception {
		assertEquals("It Works!", XMLUtil.toObject(send("GET", base + "test", null).body()));
		// Field names read as segment.argument: "0.1" is the second argument of the first path
		// segment.
		assertEquals("ab", call("concat2", "0.0", XMLUtil.toXML("a"), "0.1", XMLUtil.toXML("b")));
		assertEquals(201, ((HttpStatusCode) call("status", "0.0", XMLUtil.toXML(201))).getCode());
		// chains: each segment is called on what the one before returned
		assertEquals(9, call("test/length"));
		assertEquals(202, call("status/getCode", "0.0", XMLUtil.toXML(202)));
		// "1.0" feeds the second segment: "It Works!".substring(7) gives "s!".
		assertEquals("s!", call("test/substring", "1.0", XMLUtil.toXML(7)));
		// An empty path returns the container object itself.
		assertTrue(call("") instanceof ReflectionContainerTest);
	}

	@Test
	public void answersErrorsWithTheirStatus() throws Exception {
		assertEquals(404, send("GET", base + "nothing", null).statusCode());
		// A call with too few arguments finds no method, so the server answers 404.
		assertEquals(404, post(base + "concat2", "0.0", XMLUtil.toXML("a")).statusCode());
		assertEquals(405, send("GET", base + "getBaseURI/getQuery/length", null).statusCode());
		assertEquals(400, send("PUT", base + "test", "").statusCode());
		// charAt(100) on a 9-character string throws, and the exception's name shows up in the 500
		// body.
		HttpResponse<String> failed = post(base + "test/charAt", "1.0", XMLUtil.toXML(100));
		assertEquals(500, failed.statusCode());
		assertTrue(failed.body().contains("StringIndexOutOfBoundsException"));
	}

	@Test
	public void callsThroughATypedClient() {
		// With false, the proxy is built without checking the remote object's type.
		Remote remote = RestUtil.getXRMIoHTTPProxy(base, Remote.class, false);
		assertEquals("It Works!", remote.test());
		assertEquals("xy", remote.concat2("x", "y"));
		assertEquals(204, remote.status(204).getCode());

		assertTrue(RestUtil.isAssignableFrom(Container.class, base));
		assertTrue(RestUtil.getXRMIoHTTPProxy(base, Container.class) != null);
		try {
			// The two-argument form rejects an interface the remote object doesn't implement.
			RestUtil.getXRMIoHTTPProxy(base, Remote.class);
			fail();
		} catch (ClassCastException e) {
			// the remote object is no Remote
		}
	}

	@Test
	public void routesPatternsToCustomHandlers() throws Exception {
		GenericContainer gc = new GenericContainer(18302);
		gc.defineRequestHandler("/custom/", new EchoHandler());
		gc.defineRequestHandler(".*\\.txt", new EchoHandler());
		String url = gc.getBaseURI().toString();
		// The reply is the matched pattern followed by the request path.
		assertEquals("/custom/ /custom/x", send("GET", url + "custom/x", null).body());
		assertEquals(".*\\.txt /a/b.txt", send("GET", url + "a/b.txt", null).body());
		// the rest goes to the reflection container
		assertNull(XMLUtil.toObject(send("GET", url + "getComponent", null).body()));
		// "custom" with no trailing slash misses the "/custom/" pattern, and the container has no
		// such method.
		assertEquals(404, send("GET", url + "custom", null).statusCode());
	}
}
