/*
 * Holds one resource binding: path, prefix and HTTP method data kept in a Resource, the method and
 * instance that handle it, and a map from path parameter positions to handler parameter positions.
 * Equality and hashing come from the Resource only.
 */
package gr.pelmeria.http;

import java.lang.reflect.Method;
import java.util.HashSet;

public class ResourceBinding {
	private Resource resource = new Resource();					// Reusable Resource
	/**
	 * Entry k gives the handler parameter index for the k-th path parameter; null until set.
	 */
	private int[] pathParamToHandlerParam = null;
	private int   numDiffPathParams       = 0;
	private Method handlerMethod;
	private Object handlerInstance;
	private boolean isImplicitBinding;
	
	
	public void setPathPrefix(String pathPrefix) {
		this.getResource().setPathPrefix(pathPrefix);
	}

	public String getPathPrefix() {
		return this.getResource().getPathPrefix();
	}
	
	public String getPathPattern() {
		return this.getResource().getPathPattern();
	}

	public void setPathPattern(String pathPattern) {
		this.getResource().setPathPattern(pathPattern);
	}

	public String getFullPathPattern() {
		return this.getResource().getFullPathPattern();
	}

	/**
	 * Must not be null. Also counts distinct targets: {0, 1, 0} gives three path parameters but
	 * two distinct ones, since handler parameter 0 appears twice.
	 */
	public void setPathParamToHandlerParam(int[] pathParamToHandlerParam) {
		this.pathParamToHandlerParam = pathParamToHandlerParam;
		this.numDiffPathParams = 0;
		HashSet<Integer> distinctParams = new HashSet<Integer>();
		for(Integer i : pathParamToHandlerParam)
			distinctParams.add(i);
		numDiffPathParams = distinctParams.size();
	}

	/**
	 * Returns -1 before a mapping is set; an index past the array's end throws.
	 */
	public int getHandlerParamIndex(int indexOfParamInPath) {
		if( pathParamToHandlerParam == null ) return -1;
		return pathParamToHandlerParam[indexOfParamInPath];
	}
	
	/**
	 * Requires the mapping to be set, otherwise this throws NullPointerException.
	 */
	public int getNumPathParams() {
		return pathParamToHandlerParam.length;
	}

	public int getNumDiffPathParams() {
		return numDiffPathParams;
	}

	public HTTPMethod[] getHttpMethods() {
		return this.getResource().getHttpMethods();
	}

	public void setHttpMethods(HTTPMethod[] httpMethods) {
		this.getResource().setHttpMethods(httpMethods);
	}

	public String[] getHttpParamNames() {
		return this.getResource().getHttpParamNames();
	}
	
	public void setHttpParamNames(String[] httpParamNames) {
		this.getResource().setHttpParamNames(httpParamNames);
	}

	/**
	 * Recreates a Resource after setResource(null), so the delegating accessors never see null.
	 */
	public Resource getResource() {
		if( this.resource == null )
			this.resource = new Resource();
		return this.resource;
	}
	
	public void setResource(Resource resource) {
		this.resource = resource;
	}
	
	public Method getHandlerMethod() {
		return handlerMethod;
	}

	public void setHandlerMethod(Method handlerMethod) {
		this.handlerMethod = handlerMethod;
	}

	public Object getHandlerInstance() {
		return handlerInstance;
	}

	public void setHandlerInstance(Object handlerInstance) {
		this.handlerInstance = handlerInstance;
	}

	
	public boolean isImplicitBinding() {
		return isImplicitBinding;
	}

	public void setImplicitBinding(boolean isImplicitBinding) {
		this.isImplicitBinding = isImplicitBinding;
	}


	public boolean isExplicitBinding() {
		return ! this.isImplicitBinding();
	}
	
	
	@Override
	public boolean equals(Object o){
		// Accepts this class or its subclasses and compares only their Resource objects, so
		// bindings with different handlers for the same resource are equal.
		if( o == null || ! this.getClass().isAssignableFrom(o.getClass())) 
			return false;
		return this.getResource().equals(((ResourceBinding) o).getResource());
	}
	
	@Override 
	public int hashCode() {
		return this.getResource().hashCode();
	}
}
