/*
 * Dispatches HTTP requests reflectively to methods bound on a root object and writes the return
 * value in the format the client asked for. setObjectRoot turns the root's methods into bindings.
 * handle cuts the extension and base path from the path, invokes the matching binding with the
 * form parameters, and marshals the result. A text/html request gets XML that references a
 * stylesheet under the directory of the resource handler this class adds to its container.
 */
package gr.pelmeria.http;

import gr.pelmeria.FormatUtil;
import gr.pelmeria.ReflUtil;
import gr.pelmeria.RestUtil;
import gr.pelmeria.UnsupportedMIMETypeException;
import gr.pelmeria.XMLUtil;
import gr.pelmeria.test.Test;

import java.io.IOException;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;

import org.simpleframework.http.Request;
import org.simpleframework.http.Response;

public class ObjectRequestHandler extends AbstractRequestHandler {

	public static final String DEF_CP_RSRC_DIR = "gr/pelmeria/rsrc";
	public static final String DEF_XML_STYLESHEET = "xml2html-ul.xsl";
	/**
	 * Each handler owns one; setContainer adds it to the container, and its base path is the
	 * directory used in stylesheet references.
	 */
	private final CPResourceRequestHandler DEF_CP_RSRC_HANDLER = new CPResourceRequestHandler(DEF_CP_RSRC_DIR);
	private String xslDoc = DEF_XML_STYLESHEET;
	private Object root; 
	
	public ObjectRequestHandler() {
		super();
	}
	
	public ObjectRequestHandler(Object root) {
		this();
		this.setObjectRoot(root);				
	}
	
	@Override
	public boolean handle(Request request, Response response) throws IOException {
		String path = request.getPath().getPath();
		String pathNoExt = path;
		// The extension is cut only when the last dot lies after the last slash: "/test/name.json"
		// becomes "/test/name", while "/a.b/name" stays whole.
		if( path.lastIndexOf(".") > path.lastIndexOf("/") )
			pathNoExt = path.substring(0, path.lastIndexOf("."));
		String contentType = RestUtil.getTypeByExtension(path);
		if( contentType == null )
			if( request.getContentType() != null ) {
				contentType = request.getContentType().toString();
				// Keeps only the first media type without parameters: "text/xml; charset=UTF-8"
				// becomes "text/xml".
				contentType = contentType.replaceAll("(;|,).*$", "");				
			} else
				contentType = "text/plain";
		// The base path acts as a regular expression anchored at the start; with base "/test/",
		// "/test/name" leaves "name" for lookup.
		String pathNoBaseExt = pathNoExt.replaceFirst("^" + getBasePath(), "");
		Object retVal = null;
		int respCode = 200;
		Map<String,String> params = request.getForm();		
		HTTPMethod httpMethod = HTTPMethod.fromString(request.getMethod());
		// A PUT replaces every form parameter with a single "content" entry holding the raw
		// request body.
		if( httpMethod == HTTPMethod.PUT ) {
			params.clear();
			params.put("content", request.getContent());
		}
		try {	
			retVal = ReflUtil.findInvokeRecursive(this.getBindings(), pathNoBaseExt, httpMethod, params, contentType);	
		} catch(MethodNotFoundException mnfe) {
			return false;
		} catch (Exception e){
			response.add("X-java-lang-Exception", e.getClass().getCanonicalName());
			// Other failures are marshalled like a result with status 200, and a header names the
			// exception class.
			retVal = e;
		}
		
		String responseType = RestUtil.getTypeByExtension(path);
		if( responseType == null ) {
			responseType = request.getValue("Accept");
			if( responseType != null )
				responseType = responseType.replaceAll("(;|,).*$","");
			if( responseType == null )
				responseType = "text/xml";
			else
				if( responseType.equals("text/*") )
					responseType = "text/xml";
				else if( responseType.equals("application/*"))
						responseType = "application/xml";
		}

		response.setCode(respCode);
		PrintStream body = response.getPrintStream();
		// A null result leaves the body empty; if marshalling fails, the failure is marshalled
		// instead, and if that fails too its stack trace goes out as plain text.
		if(retVal != null)
		try {
			body.println(marshall(retVal, responseType, response));
		} catch (Throwable e) {
			try { // try to marshall the exception itself (only the exc, not its stack trace)			
				response.add("X-java-lang-Exception", e.getClass().getCanonicalName());
				body.println(marshall(e, responseType, response));
			} catch (Throwable t) {
				response.setCode(200);
				response.set("Content-Type", "text/plain");
				e.printStackTrace( body);
			}
		}
		body.close();		
		
		return true;
	}
		
	/**
	 * The type is lower-cased first, so "TEXT/HTML" also takes the stylesheet branch; a null
	 * stylesheet name sends text/html through FormatUtil like any other type.
	 */
	private String marshall(Object obj, String mimeType, Response response) throws UnsupportedMIMETypeException {
		mimeType = mimeType.toLowerCase();
		if(mimeType.equals("text/html") && getXslDoc() != null) {
			response.set("Content-Type", "text/xml");
			String xslHRef = getXslDir() + "/" + getXslDoc();
			return XMLUtil.toStyledXML(obj, xslHRef);
		}
		response.set("Content-Type", mimeType);
		return FormatUtil.marshall(obj, mimeType);
	}
	
	public String getXslDir() {
		return DEF_CP_RSRC_HANDLER.getBasePath();
	}

	public void setXslDir(String xslDir) {
		DEF_CP_RSRC_HANDLER.setBasePath(xslDir);
	}

	public String getXslDoc() {
		return xslDoc;
	}

	public void setXslDoc(String xslDoc) {
		this.xslDoc = xslDoc;
	}

	/**
	 * root must not be null, since its class is read; a later call replaces the bindings with
	 * those of the new root.
	 */
	public void setObjectRoot(Object root) {
		this.root = root;
		List<Method> methods = ReflUtil.getMethodSearchSpace(root.getClass());
		this.setBindings( ReflUtil.getResourceBindings(methods, root) );
	}
	
	public Object getObjectRoot() {
		return root;
	}
	
	@Override
	public void setContainer(BasicContainer container) {
		if( container != null )
			container.addHandler(this.DEF_CP_RSRC_HANDLER);
		super.setContainer(container);
	}
	
	@Override
	public int hashCode() {
		// Hash and equality use only the root, so handlers with equal roots are equal whatever
		// their base path or stylesheet.
		final int prime = 31;
		int result = 1;
		result = prime * result + ((root == null) ? 0 : root.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		ObjectRequestHandler other = (ObjectRequestHandler) obj;
		if (root == null) {
			if (other.root != null)
				return false;
		} else if (!root.equals(other.root))
			return false;
		return true;
	}

	public static void main(String args[]) throws IOException {
		ObjectRequestHandler handler = new ObjectRequestHandler(new Test("It works!"));
		// The base URI loses its last character before the base path, which starts with a slash,
		// is appended for printing.
		handler.setBasePath("/test/");
		BasicContainer bc = new BasicContainer();
		bc.addHandler(handler);		
		String baseUri = bc.getBaseURI().toString(); 
		baseUri = baseUri.substring(0, baseUri.length() - 1 );
		System.out.println(bc.getServerDescr() + " @" + baseUri + 
				handler.getBasePath());		
	}
}
