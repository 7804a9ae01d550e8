package gr.pelmeria.http.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

// Use this annotation to denote the binding should not be using inherited properties getters and setters.
@Retention(RetentionPolicy.RUNTIME)
public @interface OmitInheritedImplicitResources {

}
