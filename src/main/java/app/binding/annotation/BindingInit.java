package app.binding.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a method that a {@link binding.ConfigurationBinding} calls with itself once it is activated
 * (or at registration, when the binding is already active). The method takes one
 * ConfigurationBinding parameter.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface BindingInit {
}
