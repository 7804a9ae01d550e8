/*
 * Sample container whose public methods are reachable through the inherited path walk: "/test"
 * answers "It Works!", "/concat2" joins form fields 0.0 and 0.1, and "/status" wraps a code in an
 * HttpStatusCode.
 */
package gr.pelmeria.http.rmi;

import gr.pelmeria.http.HttpStatusCode;

import java.io.IOException;

public class ReflectionContainerTest extends ReflectionContainer {
	
	public ReflectionContainerTest() throws IOException {
		super();
	}

	public ReflectionContainerTest(int port) throws IOException {
		super(port);
	}

	public ReflectionContainerTest(String ip, int port) throws IOException {
		super(ip, port);
	}

	public String test() {
		return "It Works!";
	}

	public String concat(String... strs) {
		StringBuilder sb = new StringBuilder();
		for (String str : strs)
			sb.append(str);
		return sb.toString();
	}

	public String concat2(String strA, String strB) {
		return strA + strB;
	}

	public HttpStatusCode  status(int code) {
		return new HttpStatusCode(code);
	}
	
	public static void main(String[] args) throws IOException {
		new ReflectionContainerTest();	
	}
	
}
