/*
 * Runtime-retained annotation carrying one string name, readable through reflection.
 */
package gr.pelmeria.http.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface RestName {
	String value();
}
