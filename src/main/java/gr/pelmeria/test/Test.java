/*
 * Implements both test interfaces over one mutable string and a string-keyed map, and also holds
 * Resty clients that send the same operations over HTTP. The server methods share str: putString,
 * deleteString and postStrings replace what getString and the value formatters return. testA and
 * testB expect a service already listening at localhost:8090 under /test/, and main runs only
 * testB.
 */
package gr.pelmeria.test;

import gr.pelmeria.XMLUtil;
import gr.pelmeria.http.annotation.OmitImplicitResources;
import gr.pelmeria.http.annotation.OmitInheritedResources;

import java.io.IOException;
import java.util.AbstractMap;
import java.util.HashMap;
import java.util.Map;

import us.monoid.web.Resty;

@OmitInheritedResources
@OmitImplicitResources
public class Test implements ITestA, ITestB {

	/**
	 * Backs the map/(id) bindings; an id with no entry makes getValueFromMap return null.
	 */
	private HashMap<String, String> map = new HashMap<>();
	
	private String str;

	public Test(String str) {
		this.str=str;
	}

	@Override
	public String getIndex() {
		return "INDEX";
	}

	@Override
	public String getValue(String id, String subid) {
		return str+" id=\""+id+"\", subid=\""+subid+"\"";
	}

	@Override
	public String getValueURLParam(String id, String subid) {
		return str+" id=\""+id+"\", subid=\""+subid+"\"";
	}
	
	@Override
	public String getValueNum(int id, double subid) {
		return str+" id=\""+id+"\", subid=\""+subid+"\"";
	}

	@Override
	public ITestA getTest(String id) {
		// The returned instance takes id as its str and gets its own empty map, so it shares no
		// state with this one.
		return new Test(id);
	}

	@Override
	public void putValueOnMap(String id,String value) {
		map.put(id, value); 
	}

	@Override
	public String getValueFromMap(String id) {
		return map.get(id); 
	}
	
	@Override
	public void removeValueFromMap(String id) {
		map.remove(id); 
	}

	@Override
	public String getString() {
		return str;
	}

	@Override
	public void putString(String str) {
		this.str=str;
	}

	@Override
	public void deleteString() {
		str=null;
	}

	@Override
	public void postStrings(String... strings) {
		// Concatenates in order, so ("a","b") stores "ab" and a call with no arguments stores the
		// empty string.
		String str="";
		for (String s : strings) {
			str+=s;
		}
		putString(str);
	}
	
	@Override
	public Map.Entry<Class<?>, Class<?>> classesOf(Object o1, Object o2) {
		// A null argument throws NullPointerException from getClass().
		return new AbstractMap.SimpleEntry<Class<?>, Class<?>>(o1.getClass(), o2.getClass());
	}

	public static void main(String[] args) throws IOException {
		testB();
	}	

	public static void testA() throws IOException {
		Resty r = new Resty();
		String value = "SOMEVALUE";
		r.text("http://localhost:8090/test/testa/map/1", Resty.put(Resty.content(value))).toString();
		
		// The .xml suffix fetches the XML form, which XMLUtil turns back into a String for
		// comparison with the value put.
		String resp = XMLUtil.fromXML(r.text("http://localhost:8090/test/testa/map/1.xml").toString(),String.class); 
		System.out.println("resource is in place: "+resp.equals(value));
		
		r.text("http://localhost:8090/test/testa/map/1", Resty.delete());
		resp = r.text("http://localhost:8090/test/testa/map/1.txt").toString();
		System.out.println("resource is deleted: "+resp.equals(""));
	}
	
	public static void testB() throws IOException {
		Resty r = new Resty();
		// Captures the current value first so the last step can restore it after the delete.
		String initValue=XMLUtil.fromXML(r.text("http://localhost:8090/test/testb/string.xml").toString(),String.class);
		System.out.println("Initial value: \""+initValue+"\"");
		String value = "SOMECONTENT";
		r.text("http://localhost:8090/test/testb/string", Resty.put(Resty.content(value))).toString();	
		
		String resp = XMLUtil.fromXML(r.text("http://localhost:8090/test/testb/string.xml").toString(),String.class); 
		System.out.println("resource is in place: "+resp.equals(value));
		
		r.text("http://localhost:8090/test/testb/string", Resty.delete());
		
		// The check expects the read after DELETE to come back as an empty string.
		resp = r.text("http://localhost:8090/test/testb/string").toString();
		System.out.println("resource is deleted: "+resp.equals(""));
		
		r.text("http://localhost:8090/test/testb/string", Resty.put(Resty.content(initValue))).toString();
		System.out.println("Putting back: \""+initValue+"\"");
		
	}
}
