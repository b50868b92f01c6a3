package app.binding.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a method that receives the changes (app.binding.ValueChange) or validations
 * (app.binding.Validation) posted on a {@link binding.ConfigurationBinding} for one property name.
 * The method's single parameter type selects which of the two it receives.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface BindingChange {
    /**
     * The property name; "*" receives every property, "?" the name the target was registered for.
     */
    String propertyName();
}
