/*
 * Declares get, put, delete and multi-value post on one string, plus a query for two objects'
 * classes, under testb/.
 */
package gr.pelmeria.test;

import gr.pelmeria.http.annotation.PathPrefix;

import java.util.Map;

@PathPrefix("testb/")
public interface ITestB {
	public String getString();
	public void putString(String str);
	public void deleteString();
	public void postStrings(String...strings);
	public Map.Entry<Class<?>, Class<?>> classesOf(Object o1,Object o2);
}
