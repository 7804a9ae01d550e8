package gr.pelmeria.http.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

// Use this annotation to denote the binding should not be using supertypes' @BindToResource annotations.
@Retention(RetentionPolicy.RUNTIME)
public @interface OmitInheritedExplicitResources {

}
