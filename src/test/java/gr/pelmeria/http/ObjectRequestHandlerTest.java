/*
 * Starts two BasicContainers on fixed ports, one serving a Test and one a SubTest through
 * ObjectRequestHandler. Over real HTTP it checks the path mapping of both interfaces, answer
 * formats chosen by suffix or Accept header, request bodies read by their content type, and how
 * errors and unknown paths are reported. The handler is kept in a static field so that one test
 * can swap its stylesheet and restore it afterwards.
 */
package gr.pelmeria.http;

import static gr.pelmeria.Http.post;
import static gr.pelmeria.Http.send;
import static gr.pelmeria.Http.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import gr.pelmeria.JSONUtil;
import gr.pelmeria.XMLUtil;
import gr.pelmeria.test.SubTest;
import gr.pelmeria.test.Test;

import java.net.http.HttpResponse;
import java.util.AbstractMap;

import org.junit.BeforeClass;

public class ObjectRequestHandlerTest {
	private static ObjectRequestHandler handler;
	private static String test, subtest;

	@BeforeClass
	public static void serve() throws Exception {
		handler = new ObjectRequestHandler(new Test("It works!"));
		// The base path is set before addHandler, since the container matches requests against it.
		handler.setBasePath("/test/");
		// The container listens as soon as it is built, so requests can follow at once.
		BasicContainer bc = new BasicContainer(18101);
		bc.addHandler(handler);
		test = bc.getBaseURI() + "test/";

		ObjectRequestHandler sub = new ObjectRequestHandler(new SubTest("Sub-Test works!"));
		sub.setBasePath("/subtest/");
		BasicContainer subBc = new BasicContainer(18102);
		subBc.addHandler(sub);
		subtest = subBc.getBaseURI() + "subtest/";
	}

	@org.junit.Test
	public void servesTheResourcesOfITestA() throws Exception {
		// The bare resource path with a trailing slash gives the index.
		assertEquals("INDEX", text(test + "testa/"));
		assertEquals("It works! id=\"1\", subid=\"2\"", text(test + "testa/item-1/2/aaa"));
		// The id comes from the query here instead of the path.
		assertEquals("It works! id=\"7\", subid=\"2\"", text(test + "testa/2/aaa?id=7"));
		assertEquals("It works! id=\"3\", subid=\"2.5\"", text(test + "testa/numbers/2.5/aaa?id=3"));
		// "recurs" steps into a nested object, named by the id "R", and the rest of the path is
		// resolved on it.
		assertEquals("R id=\"5\", subid=\"6\"", text(test + "testa/recurs/testa/item-5/6/aaa?id=R"));

		send("PUT", test + "testa/map/k", "v", "Content-Type", "text/plain");
		assertEquals("v", text(test + "testa/map/k"));
		send("DELETE", test + "testa/map/k", null);
		// A deleted entry reads back as an empty body.
		assertEquals("", text(test + "testa/map/k"));
	}

	@org.junit.Test
	public void servesTheNamesOfITestB() throws Exception {
		send("PUT", test + "testb/string", "S", "Content-Type", "text/plain");
		assertEquals("S", text(test + "testb/string"));
		// The ".xml" suffix tells the server to read the form field as XML.
		post(test + "testb/strings.xml", "arg0", XMLUtil.toXML(new String[] { "a", "b" }));
		assertEquals("ab", text(test + "testb/string"));
		send("DELETE", test + "testb/string", null);
		assertEquals("", text(test + "testb/string"));

		String entry = post(test + "testb/classesOf.xml", "arg0", XMLUtil.toXML(1), "arg1",
				XMLUtil.toXML("x")).body();
		assertEquals(new AbstractMap.SimpleEntry<Class<?>, Class<?>>(Integer.class, String.class),
				XMLUtil.toObject(entry));
	}

	@org.junit.Test
	public void answersInTheFormatAskedFor() throws Exception {
		String value = "It works! id=\"1\", subid=\"2\"";
		String url = test + "testa/item-1/2/aaa";
		// A suffix picks the answer format and its Content-Type.
		HttpResponse<String> xml = send("GET", url + ".xml", null);
		assertEquals("text/xml", xml.headers().firstValue("Content-Type").get());
		assertEquals(value, XMLUtil.toObject(xml.body()));
		assertEquals(value, JSONUtil.toObject(send("GET", url + ".json", null).body()));
		assertEquals(value, send("GET", url + ".txt", null).body().trim());
		assertEquals(value, JSONUtil.toObject(send("GET", url, null, "Accept", "application/json").body()));
		assertEquals(value, XMLUtil.toObject(send("GET", url, null, "Accept", "text/*").body()));
		assertEquals(value, XMLUtil.toObject(send("GET", url, null).body()));

		// XML styled by the stylesheet that the same server serves
		String styled = send("GET", url + ".html", null).body();
		assertTrue(styled.contains("href=\"/gr/pelmeria/rsrc/xml2html-ul.xsl\""));
		HttpResponse<String> xsl = send("GET", test.replace("/test/", "/gr/pelmeria/rsrc/xml2html-ul.xsl"), null);
		assertEquals(200, xsl.statusCode());
		assertTrue(xsl.body().contains("xsl:stylesheet"));

		// Without a stylesheet the server renders HTML itself; the finally block restores the
		// default for the other tests.
		handler.setXslDoc(null);
		try {
			HttpResponse<String> html = send("GET", url + ".html", null);
			assertEquals("text/html", html.headers().firstValue("Content-Type").get());
			assertTrue(html.body().contains("<li>string: " + value + "</li>"));
		} finally {
			handler.setXslDoc(ObjectRequestHandler.DEF_XML_STYLESHEET);
		}
	}

	@org.junit.Test
	public void readsRequestValuesByTheirContentType() throws Exception {
		// The Content-Type decides how the body is read; without one the ".xml" suffix does, and a
		// charset parameter is tolerated.
		send("PUT", test + "testa/map/j", JSONUtil.toJson("J"), "Content-Type", "application/json");
		send("PUT", test + "testa/map/x.xml", XMLUtil.toXML("X"));
		send("PUT", test + "testa/map/t", "T", "Content-Type", "text/plain; charset=UTF-8");
		assertEquals("J", text(test + "testa/map/j"));
		assertEquals("X", text(test + "testa/map/x"));
		assertEquals("T", text(test + "testa/map/t"));
	}

	@org.junit.Test
	public void reportsExceptionsAndUnknownPaths() throws Exception {
		// A value that does not parse is reported with the exception's class in a header and the
		// exception as XML in the body.
		HttpResponse<String> badValue = send("GET", test + "testa/numbers/x/aaa.xml?id=3", null);
		assertEquals("java.lang.IllegalArgumentException",
				badValue.headers().firstValue("X-java-lang-Exception").get());
		assertTrue(XMLUtil.toObject(badValue.body()) instanceof IllegalArgumentException);

		// An exception inside the served method arrives wrapped as InvocationTargetException.
		HttpResponse<String> thrown = post(test + "testb/classesOf.xml", "arg0", XMLUtil.toXML(null),
				"arg1", XMLUtil.toXML("x"));
		assertEquals("java.lang.reflect.InvocationTargetException",
				thrown.headers().firstValue("X-java-lang-Exception").get());

		// Unknown paths, a missing query value, paths outside every base path and missing class
		// path files all give 404.
		assertEquals(404, send("GET", test + "testa/nothing", null).statusCode());
		assertEquals(404, send("GET", test + "testa/2/aaa", null).statusCode());
		assertEquals(404, send("GET", test.replace("/test/", "/elsewhere"), null).statusCode());
		assertEquals(404, send("GET", test.replace("/test/", "/gr/pelmeria/rsrc/none.xsl"), null).statusCode());
	}

	@org.junit.Test
	public void servesASubclass() throws Exception {
		// The SubTest's own output format shows through the same paths.
		assertEquals("Sub-Test works! id:1 subid:2", text(subtest + "testa/item-1/2/aaa"));
		assertEquals("Sub-Test works!", text(subtest + "testb/string"));
		assertEquals("Sub-Test works! id=\"3\", subid=\"4.0\"", text(subtest + "testa/numbers/4/aaa?id=3"));
	}
}
