/*
 * Handler contract for GenericContainer, which sets each handler's pattern and owning container
 * when it is registered.
 */
package gr.pelmeria.http.rmi;

import org.simpleframework.http.Request;
import org.simpleframework.http.Response;

public interface IRestRequestHandler {

	public void handle(Request request, Response response);
	public String getPattern();
	public void setPattern(String pattern); 
	public GenericContainer getComponentContainer();
	public void setComponentContainer(GenericContainer container);
}
