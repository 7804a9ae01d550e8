/*
 * Describes an HTTP resource: a path pattern under a prefix, the HTTP methods it accepts and its
 * parameter names.
 */
package gr.pelmeria.http;

import java.util.Arrays;
import java.util.Objects;

public class Resource {
	/**
	 * Starts empty so that getFullPathPattern is just the pattern until a prefix is set.
	 */
	private String pathPrefix = "";
	private String pathPattern;
	private HTTPMethod[] httpMethods;
	private String[] httpParamNames;

	public String getPathPrefix() {
		return pathPrefix;
	}

	public void setPathPrefix(String pathPrefix) {
		this.pathPrefix = pathPrefix;
	}

	public String getPathPattern() {
		return pathPattern;
	}

	public void setPathPattern(String pathPattern) {
		this.pathPattern = pathPattern;
	}

	public String getFullPathPattern() {
		return pathPrefix + pathPattern;
	}

	public HTTPMethod[] getHttpMethods() {
		return httpMethods;
	}

	public void setHttpMethods(HTTPMethod[] httpMethods) {
		this.httpMethods = httpMethods;
	}

	public String[] getHttpParamNames() {
		return httpParamNames;
	}

	public void setHttpParamNames(String[] httpParamNames) {
		this.httpParamNames = httpParamNames;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof Resource))
			return false;
		Resource other = (Resource) o;
		// Parameter names are left out, so two resources that differ only in their names count as
		// equal.
		return Objects.equals(pathPrefix, other.pathPrefix)
				&& Objects.equals(pathPattern, other.pathPattern)
				&& Arrays.equals(httpMethods, other.httpMethods);
	}

	@Override
	public int hashCode() {
		// Hashes the same three fields that equals compares, keeping equal resources in the same
		// hash bucket.
		return Objects.hash(pathPrefix, pathPattern) * 31 + Arrays.hashCode(httpMethods);
	}
}
