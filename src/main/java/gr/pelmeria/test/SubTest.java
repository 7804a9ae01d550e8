/*
 * Reuses Test but reformats getValue. Its main wraps one instance in an ObjectRequestHandler with
 * base path /subtest/, adds it to a BasicContainer, and prints the server description and base
 * URI.
 */
package gr.pelmeria.test;

import gr.pelmeria.http.BasicContainer;
import gr.pelmeria.http.ObjectRequestHandler;

import java.io.IOException;

public class SubTest extends Test {

	public SubTest(String str) {
		super(str);
	}

	@Override
	public String getValue(String id, String subid) {
		return getString()+" id:"+id+" subid:"+subid; 
	}
	
	public static void main(String[] args) throws IOException {
		ObjectRequestHandler handler= new ObjectRequestHandler(new SubTest("Sub-Test works!"));
		handler.setBasePath("/subtest/");
		BasicContainer bc = new BasicContainer();
		bc.addHandler(handler);
		System.out.println(bc.getServerDescr()+" @ "+bc.getBaseURI().toString());
	}
}
