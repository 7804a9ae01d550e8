/*
 * Runtime-retained annotation giving a resource path and HTTP methods, GET only by default.
 */
package gr.pelmeria.http.annotation;

import gr.pelmeria.http.HTTPMethod;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface BindToResource {
	String path();
	HTTPMethod[] methods() default {HTTPMethod.GET};
}
