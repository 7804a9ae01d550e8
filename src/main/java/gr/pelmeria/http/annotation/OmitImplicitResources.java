package gr.pelmeria.http.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

// Use this annotation to denote the binding should only use explicit bindings (@BindToResource)
// and the implicit bindings (using property getters and setters) should be ignored.
@Retention(RetentionPolicy.RUNTIME)
public @interface OmitImplicitResources {

}
