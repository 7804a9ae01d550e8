/*
 * Starts the demo object server on port 8090 and captures what it prints, then runs the client
 * checks in Test against it. It counts the success lines in that output and reads a value back as
 * text. A second object container then has to take a port other than 8090.
 */
package gr.pelmeria.test;

import static gr.pelmeria.Http.printed;
import static gr.pelmeria.Http.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import gr.pelmeria.RestUtil;
import gr.pelmeria.http.BasicContainer;
import gr.pelmeria.http.ObjectRequestHandler;

/** The only test on the demo port 8090, where Test.main looks. */
public class ClientCheckTest {

	@org.junit.Test
	public void checksTheDemoServerFromTheClientSide() throws Exception {
		// The printed helper captures what the lambda writes to standard output.
		String started = printed(() -> {
			ObjectRequestHandler.main(new String[0]);
			return null;
		});
		assertTrue(started, started.contains(" @http://localhost:8090/test/"));

		String checked = printed(() -> {
			Test.main(new String[0]);
			Test.testA();
			return null;
		});
		// Splitting on the phrase and subtracting one counts how often it appears, once for each
		// of the two client runs.
		assertEquals(checked, 2, checked.split("resource is in place: true").length - 1);
		assertEquals(checked, 2, checked.split("resource is deleted: true").length - 1);
		assertEquals("It works!", text("http://localhost:8090/test/testb/string"));

		// 8090 is taken now: a container that doesn't care takes the next free port
		BasicContainer any = RestUtil.newObjectContainer(new Test("any"));
		assertNotEquals(8090, any.getBaseURI().getPort());
		assertEquals("any", text(any.getBaseURI() + "testb/string"));
	}
}
