package gr.pelmeria.http.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

// Refers to its own annotations to construct the prefix and to its superclass' prefix.
@Retention(RetentionPolicy.RUNTIME)
public @interface PathPrefix {
	/**
	 * Required, with no default value.
	 */
	String value();
}
