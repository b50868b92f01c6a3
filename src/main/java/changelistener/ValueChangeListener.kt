package changelistener

/**
 * Marks a method that takes the [valuechange.ValueChange]s of the property it names; "*" names
 * every property.
 */
@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.FUNCTION)
annotation class ValueChangeListener(val propertyName: String)
