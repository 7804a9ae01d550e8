/*
 * Tests how ReflUtil turns a class's methods into resource bindings, from method name prefixes and
 * from BindToResource paths, and how the Omit annotations filter them. It also tests how
 * findInvokeRecursive walks a path through those bindings, invoking one method per step and
 * converting the request values. The nested classes are fixtures; resources renders each binding
 * as "[METHODS] pattern" into a sorted set so that the tests can compare whole sets.
 */
package gr.pelmeria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import gr.pelmeria.http.HTTPMethod;
import gr.pelmeria.http.MethodNotFoundException;
import gr.pelmeria.http.ResourceBinding;
import gr.pelmeria.http.annotation.BindToResource;
import gr.pelmeria.http.annotation.OmitImplicitResources;
import gr.pelmeria.http.annotation.OmitInheritedImplicitResources;
import gr.pelmeria.http.annotation.OmitInheritedResources;
import gr.pelmeria.http.annotation.RestName;
import gr.pelmeria.test.Test;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public class ReflUtilTest {

	/**
	 * Per the expected set: get maps to GET, put and one-argument set map to PUT, argumentless set
	 * to GET, two-argument set to POST, delete to DELETE, post to POST; a bare name maps to GET
	 * without arguments and POST with them.
	 */
	@OmitInheritedResources
	public static class Names {
		public String getFoo() { return "foo"; }
		public void putFoo(String foo) {}
		public void setBar(String bar) {}
		public void setBaz() {}
		public void setQux(String a, String b) {}
		public void deleteFoo() {}
		public void postFoo(String... foos) {}
		public void act() {}
		public void act2(String arg) {}
		// inconsistent: fall back to POST on the method's name
		public void deleteIt(String it) {}
		public void putTwo(String a, String b) {}
		/**
		 * The same name twice in a path becomes two captures of one parameter, so both segments
		 * must carry the same value.
		 */
		@BindToResource(path = "same/(id)/(id)")
		public String same(@RestName("id") String id) { return id; }
	}

	/**
	 * Has one explicit and one implicit binding, so subclasses show which inherited kinds the
	 * annotations keep.
	 */
	public static class Base {
		@BindToResource(path = "explicit")
		public String explicit() { return ""; }
		public String getImplicit() { return ""; }
	}

	/**
	 * Drops only its own implicit getOwn; the inherited implicit and explicit bindings and its own
	 * explicit one stay.
	 */
	@OmitImplicitResources
	public static class NoImplicit extends Base {
		public String getOwn() { return ""; }
		@BindToResource(path = "mine")
		public String mine() { return ""; }
	}

	/**
	 * Drops only the inherited implicit binding, keeping getOwn and the inherited explicit one.
	 */
	@OmitInheritedImplicitResources
	public static class NoInheritedImplicit extends Base {
		public String getOwn() { return ""; }
	}

	/**
	 * Drops everything inherited, leaving only getOwn.
	 */
	@OmitInheritedResources
	public static class NoInherited extends Base {
		public String getOwn() { return ""; }
	}

	/**
	 * getBy returns this, so the path "by/value" passes a GET on the way and then a PUT on the
	 * same object.
	 */
	@OmitInheritedResources
	public static class Chain {
		private String last;
		public Chain getBy(@RestName("who") String who) { last = who; return this; }
		public void putValue(String value) { last += value; }
	}

	/**
	 * The path names a parameter that the method does not have.
	 */
	public static class BadPathParam {
		@BindToResource(path = "x/(nope)")
		public String get(String id) { return id; }
	}

	/**
	 * The path parameter's type cannot be built from a string.
	 */
	public static class NotConvertible {
		@BindToResource(path = "x/(arg0)")
		public String get(Object o) { return ""; }
	}

	/**
	 * Bindings tied to an instance, which findInvokeRecursive needs to invoke the methods.
	 */
	private static List<ResourceBinding> bindings(Object obj) {
		return ReflUtil.getResourceBindings(ReflUtil.getMethodSearchSpace(obj.getClass()), obj);
	}

	/**
	 * Bindings of the class alone; the sorted set collapses duplicate renderings.
	 */
	private static Set<String> resources(Class<?> cls) {
		Set<String> resources = new TreeSet<String>();
		for (ResourceBinding rb : ReflUtil.getResourceBindings(ReflUtil.getMethodSearchSpace(cls)))
			resources.add(Arrays.toString(rb.getHttpMethods()) + " " + rb.getFullPathPattern());
		return resources;
	}

	@org.junit.Test
	public void listsWhatAnObjectExposes() throws Exception {
		String printed = Http.printed(() -> {
			ReflUtil.main(new String[0]);
			return null;
		});
		// main lists each exposed method with the class that declares it.
		assertTrue(printed, printed.contains("getValue : gr.pelmeria.test.SubTest"));
		assertTrue(printed, printed.contains("getIndex : gr.pelmeria.test.Test"));
	}

	@org.junit.Test
	public void bindsTheInterfacesOfTestAndKeepsEachMethodOfOnePath() {
		Set<String> resources = resources(Test.class);
		// Thirteen distinct resources; one path keeps its GET, PUT and DELETE as separate
		// bindings.
		assertEquals(13, resources.size());
		assertTrue(resources.contains("[GET] t.*ta/map/([^/]*)"));
		assertTrue(resources.contains("[PUT] t.*ta/map/([^/]*)"));
		assertTrue(resources.contains("[DELETE] t.*ta/map/([^/]*)"));
		assertTrue(resources.contains("[POST] testb/classesOf"));
	}

	@org.junit.Test
	public void bindsByMethodName() {
		assertEquals(new TreeSet<String>(Arrays.asList("[GET] foo", "[PUT] foo", "[PUT] bar",
				"[GET] baz", "[POST] qux", "[DELETE] foo", "[POST] foo", "[GET] act", "[POST] act2",
				"[POST] deleteIt", "[POST] putTwo", "[GET] same/([^/]*)/([^/]*)")), resources(Names.class));
	}

	@org.junit.Test
	public void omitsWhatTheAnnotationsSay() {
		Set<String> noImplicit = resources(NoImplicit.class);
		assertTrue(noImplicit.contains("[GET] mine"));
		assertFalse(noImplicit.contains("[GET] own"));
		assertTrue(noImplicit.contains("[GET] implicit"));

		assertEquals(new TreeSet<String>(Arrays.asList("[GET] own", "[GET] explicit")),
				resources(NoInheritedImplicit.class));
		assertEquals(new TreeSet<String>(Arrays.asList("[GET] own")), resources(NoInherited.class));
	}

	@org.junit.Test
	public void refusesBadExplicitBindings() {
		for (Class<?> cls : new Class<?>[] { BadPathParam.class, NotConvertible.class }) {
			try {
				// Checking happens when the binding is built, before any request.
				ReflUtil.getResourceBindingFor(cls.getDeclaredMethods()[0], null);
				fail(cls.getName());
			} catch (IllegalArgumentException e) {
				// expected
			}
		}
	}

	private static Object find(Object root, String path, HTTPMethod method, String mimeType,
			String... params) throws Exception {
		Map<String, String> map = new HashMap<String, String>();
		// Pairs given as name, value become the request's value map.
		for (int i = 0; i < params.length; i += 2)
			map.put(params[i], params[i + 1]);
		return ReflUtil.findInvokeRecursive(bindings(root), path, method, map, mimeType);
	}

	@org.junit.Test
	public void findsAndInvokesByPathAndValues() throws Exception {
		Test t = new Test("T");
		// "id" arrives as XML because the MIME type is text/xml; the subid 2.5 comes from the
		// path.
		assertEquals("T id=\"3\", subid=\"2.5\"", find(t, "testa/numbers/2.5/aaa", HTTPMethod.GET, "text/xml", "id", XMLUtil.toXML(3)));
		// Both captures of "id" carry "a", so the call succeeds.
		assertEquals("a", find(new Names(), "same/a/a", HTTPMethod.GET, "text/plain"));
		find(t, "testb/string", HTTPMethod.PUT, "text/plain", "content", "P");
		assertEquals("P", t.getString());
		// the GET on the way takes its query value, the PUT the content
		Chain chain = new Chain();
		find(chain, "by/value", HTTPMethod.PUT, "text/plain", "who", "W", "content", "V");
		assertEquals("WV", chain.last);
		try {
			find(new Names(), "same/a/b", HTTPMethod.GET, "text/plain");
			fail();
		} catch (IllegalArgumentException e) {
			// Differing captures of the same name are rejected with this message.
			assertTrue(e.getMessage().contains("same id but different values"));
		}
	}

	@org.junit.Test
	public void findsNothingWithoutFittingValues() throws Exception {
		Test t = new Test(null);
		String[][] misses = {
				{ "testa/2/aaa" }, // missing query value
				{ "testa/numbers/2.5/aaa", "id", XMLUtil.toXML("x") }, // value of another type
				{ "testa/numbers/2.5/aaa", "id", XMLUtil.toXML(null) }, // null for a primitive
				{ "testb/string/length" }, // nothing to go deeper from after a null
				{ "testa/nothing" } };
		for (String[] miss : misses) {
			try {
				find(t, miss[0], HTTPMethod.GET, "text/xml", Arrays.copyOfRange(miss, 1, miss.length));
				fail(miss[0]);
			} catch (MethodNotFoundException e) {
				// expected
			}
		}
		try {
			find(t, "testb/string", HTTPMethod.POST, "text/xml");
			fail();
		} catch (MethodNotFoundException e) {
			// GET only
		}
	}
}
