/*
 * Answers GET and POST by treating each path segment as a method name: starting from the container
 * itself, it invokes the named method on the current object, carries on with the return value and
 * writes the final value as XML. Other HTTP methods, a missing method or a null intermediate
 * result give an HttpStatusCode body, and an invocation failure gives status 500 with the
 * exception and its stack trace.
 */
package gr.pelmeria.http.rmi;

import gr.pelmeria.ReflUtil;
import gr.pelmeria.XMLUtil;
import gr.pelmeria.http.AbstractContainer;
import gr.pelmeria.http.HttpStatusCode;

import java.io.IOException;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Hashtable;

import org.simpleframework.http.Form;
import org.simpleframework.http.Path;
import org.simpleframework.http.Request;
import org.simpleframework.http.Response;

public class ReflectionContainer extends AbstractContainer {
	
	public ReflectionContainer() throws IOException {
		this(null, DEF_PORT);
	}

	public ReflectionContainer(int port) throws IOException {
		this(null, port);
	}

	public ReflectionContainer(String ip, int port) throws IOException {
		super(ip, port);
	}
	
	@Override
	public void handle(Request request, Response response) {
	   try {
		   PrintStream body = response.getPrintStream();
		   long time = System.currentTimeMillis();
	
		   response.set("Server", getServerDescr());
		   response.set("Content-Type", "text/xml");
		   response.setDate("Date", time);
		   response.setDate("Last-Modified", time);
	
		   Path path = request.getPath();
		   String[] segments = path.getSegments();
		   Form form = request.getForm();
	
		   HttpStatusCode status = new HttpStatusCode(200);
		   Object obj = this;
		   
		   if( !request.getMethod().equalsIgnoreCase("GET") && 
			 !request.getMethod().equalsIgnoreCase("POST") ) {
			   status = new HttpStatusCode(400);
			   obj = status;
		   } else {
			 try {
				   // On ReflectionContainerTest, "/status/getCode" with form field 0.0=404 looks
				   // up status with parameter map {"0": "404"}, then getCode on its result.
				   obj = iterativeInvoke(segments, form, obj, status);
			 } catch (Exception e) {
				 e.printStackTrace();
				status = new HttpStatusCode(500);
				handleException(e, response, status);
				return;
			 }
		   }

		   response.setCode(status.getCode());
		   body.println(XMLUtil.toXML(obj));
		   body.close();
		   } catch (Exception e) {
			   e.printStackTrace();
		   }
	}

	private Object iterativeInvoke(String[] segments, Form form, Object obj, HttpStatusCode status)
			throws IllegalArgumentException, IllegalAccessException,
			InvocationTargetException {
		for (int i = 0; i < segments.length; i++) {
			// A null result before the last segment leaves nothing to call on, answered with 405.
			if (obj == null) {
				status.setCode(405);					
				obj = status;
				break;
			} else {
				// Parameters of segment i are sent as form fields named "i.0", "i.1", ...
				Hashtable<String, String> segmParams = new Hashtable<String, String>();
				// Reads consecutive fields "i.0", "i.1", ... up to the first gap, re-keyed as "0",
				// "1", ...; with fields 1.0 and 1.2, only 1.0 is used.
				String paramName = i + "." + segmParams.size();
				while (form.containsKey(paramName)) {
					segmParams.put("" + segmParams.size(), form.get(paramName));
					paramName = i + "." + segmParams.size();
				}

				Method method = ReflUtil.findMethod(obj, segments[i], segmParams);
				if (method == null) {
					status.setCode(404);
					obj = status;
					break;
				} else {
					obj = ReflUtil.invoke(obj, method, segmParams);
				}
			}
		}
		return obj;
	}

	/**
	 * Writes the status XML, then the exception XML and its stack trace text, all under a text/xml
	 * content type.
	 */
	private void handleException(Exception e, Response response, HttpStatusCode status) throws IOException {
		StringWriter eWriter = new StringWriter();
		e.printStackTrace( new PrintWriter(eWriter));
		
		response.set("Content-Type", "text/xml");
		response.setCode(status.getCode());
		response.getPrintStream().println(XMLUtil.toXML(status));
		response.getPrintStream().println(System.getProperty("line.separator") + XMLUtil.toXML(e) +
				System.getProperty("line.separator") + eWriter.toString());
		response.getPrintStream().close();
	}	

	public static void main(String[] args) throws IOException {
		new ReflectionContainer();
	}
}
