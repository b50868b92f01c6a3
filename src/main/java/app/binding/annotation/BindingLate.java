package app.binding.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a method that a {@link binding.ConfigurationBinding} calls with itself and the property name
 * a target was registered for, before the {@link BindingInit} methods run. The method takes a
 * ConfigurationBinding and a String parameter.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface BindingLate {
}
