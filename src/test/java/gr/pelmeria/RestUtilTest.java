/*
 * Serves a Test object and a Calculator over HTTP once for the whole class, then calls them
 * through RestUtil's interface proxies. It checks the results of remote calls, how a remote
 * exception surfaces, that traced content still reaches the server, and how ensureDirectory
 * normalises URIs.
 */
package gr.pelmeria;

import static gr.pelmeria.Http.printed;
import static gr.pelmeria.Http.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import gr.pelmeria.http.BasicContainer;
import gr.pelmeria.http.annotation.RestName;
import gr.pelmeria.test.ITestA;
import gr.pelmeria.test.ITestB;
import gr.pelmeria.test.Test;

import java.lang.reflect.InvocationTargetException;
import java.net.URI;
import java.util.AbstractMap;

import org.junit.BeforeClass;

import us.monoid.web.Resty;

public class RestUtilTest {
	/**
	 * RestName gives the parameter names that the HTTP request carries.
	 */
	public interface Calc {
		int getSum(@RestName("a") int a, @RestName("b") int b);
	}

	public static class Calculator implements Calc {
		@Override
		public int getSum(int a, int b) {
			return a + b;
		}
	}

	private static URI base;
	private static ITestA testA;
	private static ITestB testB;

	@BeforeClass
	public static void serve() throws Exception {
		// The container listens on port 18201 with Test under "/t/"; the Calculator is added under
		// "/calc/" on the same container.
		BasicContainer bc = RestUtil.newObjectContainer(18201, new Test("T"), "/t/");
		RestUtil.addObjectHandler("/calc/", new Calculator(), bc);
		base = bc.getBaseURI();
		// The base is given without a trailing slash here and with one below; the invocation
		// handler adds the slash, so both resolve the same.
		testA = RestUtil.getHTTPProxy(base.resolve("/t"), ITestA.class);
		testB = RestUtil.getHTTPProxy(base + "t/", ITestB.class);
	}

	@org.junit.Test
	public void servesAnyObjectInOneCall() throws Exception {
		// Without a base path the object is answered at the root, next to a second object below
		// it.
		BasicContainer root = RestUtil.newObjectContainer(18202, new Test("at the root"));
		RestUtil.addObjectHandler("/below/", new Test("below"), root);
		assertEquals("at the root", text(root.getBaseURI() + "testb/string"));
		assertEquals("below", text(root.getBaseURI() + "below/testb/string"));
		// the port is taken
		assertNull(RestUtil.newObjectContainer(18202, new Test("again")));
	}

	@org.junit.Test
	public void callsAServedObjectThroughItsInterface() throws Exception {
		testB.putString("T");
		assertEquals("INDEX", testA.getIndex());
		// The space in "a b" must survive path encoding.
		assertEquals("T id=\"a b\", subid=\"2\"", testA.getValue("a b", "2"));
		assertEquals("T id=\"q\", subid=\"s\"", testA.getValueURLParam("q", "s"));
		assertEquals("T id=\"3\", subid=\"2.5\"", testA.getValueNum(3, 2.5));
		// The nested result answers ITestB calls for the Test named "deep".
		assertEquals("deep", ((ITestB) testA.getTest("deep")).getString());
		testA.putValueOnMap("k", "v");
		assertEquals("v", testA.getValueFromMap("k"));
		testA.removeValueFromMap("k");
		assertNull(testA.getValueFromMap("k"));

		testB.postStrings("x", "y");
		assertEquals("xy", testB.getString());
		testB.deleteString();
		assertNull(testB.getString());
		// The server sees the classes of the decoded arguments.
		assertEquals(new AbstractMap.SimpleEntry<Class<?>, Class<?>>(Integer.class, String.class),
				testB.classesOf(1, "s"));

		assertEquals(5, RestUtil.getHTTPProxy(base.resolve("/calc/"), Calc.class).getSum(2, 3));
	}

	@org.junit.Test
	public void turnsARemoteExceptionIntoRemoteMethodInvocationException() {
		try {
			// A null argument makes the served method throw; the proxy rethrows that with an
			// InvocationTargetException cause.
			testB.classesOf(null, "s");
			fail();
		} catch (RemoteMethodInvocationException e) {
			assertTrue(e.getCause() instanceof InvocationTargetException);
		}
	}

	@org.junit.Test
	public void tracesContentThatStillReachesTheServer() throws Exception {
		String strings = XMLUtil.toXML(new String[] { "traced", "value" });
		// trace prints the form content and still passes it on to the request.
		String traced = printed(() -> new Resty().text(base + "t/testb/strings.xml",
				RestUtil.trace(Resty.form(Resty.data("arg0", strings)))));
		assertTrue(traced, traced.contains(strings));
		assertEquals("tracedvalue", testB.getString());
	}

	@org.junit.Test
	public void ensuresADirectory() {
		// A slash is added to the path before any query or fragment, and a missing path becomes
		// "/".
		assertEquals(URI.create("http://h:1/"), RestUtil.ensureDirectory(URI.create("http://h:1")));
		assertEquals(URI.create("http://h:1/a/?q=1"), RestUtil.ensureDirectory(URI.create("http://h:1/a?q=1")));
		assertEquals(URI.create("http://host/ho/"), RestUtil.ensureDirectory(URI.create("http://host/ho")));
		assertEquals(URI.create("http://h/a%20b/#f"), RestUtil.ensureDirectory(URI.create("http://h/a%20b#f")));
		// A null string gives "/".
		assertEquals("/", RestUtil.ensureDirectory((String) null));
		assertEquals("a/", RestUtil.ensureDirectory("a"));
	}
}
