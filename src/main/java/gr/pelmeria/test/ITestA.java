/*
 * Declares annotated test resources: an index, three value formatters fed from path pieces, a
 * nested instance, and put, get and delete on a keyed map. Test implements it, and its testA
 * client calls the map bindings at testa/map/1.
 */
package gr.pelmeria.test;

import gr.pelmeria.http.HTTPMethod;
import gr.pelmeria.http.annotation.BindToResource;
import gr.pelmeria.http.annotation.PathPrefix;
import gr.pelmeria.http.annotation.RestName;

@PathPrefix("t.*ta/")
public interface ITestA {

	@BindToResource(path="")
	public String getIndex();

	@BindToResource(path="item-(id)/(arg1)/aaa")
	public String getValue(@RestName("id") String id,String subid);
	
	@BindToResource(path="(arg1)/aaa")
	public String getValueURLParam(@RestName("id") String id,String subid);
	
	@BindToResource(path="numbers/(arg1)/aaa")
	public String getValueNum(@RestName("id") int id,double subid);
	
	@BindToResource(path="recurs/")
	public ITestA getTest(@RestName("id") String id);
	
	@BindToResource(path="map/(id)",methods=HTTPMethod.PUT)
	public void putValueOnMap(@RestName("id") String id,String value);

	@BindToResource(path="map/(id)")
	public String getValueFromMap(@RestName("id") String id);

	@BindToResource(path="map/(id)",methods=HTTPMethod.DELETE)
	public void removeValueFromMap(@RestName("id") String id);
}
