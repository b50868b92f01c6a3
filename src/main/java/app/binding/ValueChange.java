package app.binding;

/**
 * A change of one named property, posted on a {@link binding.ConfigurationBinding}. The source is
 * the object that posted it; the binding does not hand a change back to its source.
 */
public final class ValueChange<T> {
    private final Object source;
    private final String propertyName;
    private final T oldValue;
    private final T newValue;

    private ValueChange(Object source, String propertyName, T oldValue, T newValue) {
        this.source = source;
        this.propertyName = propertyName;
        this.oldValue = oldValue;
        this.newValue = newValue;
    }

    public static <T> ValueChange<T> create(Object source, String propertyName, T oldValue, T newValue) {
        return new ValueChange<>(source, propertyName, oldValue, newValue);
    }

    /** A change that only carries the new value; the value type is the one the receiver expects. */
    @SuppressWarnings("unchecked")
    public static <T> ValueChange<T> createWithValue(Object source, String propertyName, Object value) {
        return new ValueChange<>(source, propertyName, null, (T) value);
    }

    public static ValueChange<Boolean> createBoolean(Object source, String propertyName, Boolean value) {
        return new ValueChange<>(source, propertyName, null, value);
    }

    public Object getSource() {
        return source;
    }

    public String getPropertyName() {
        return propertyName;
    }

    public T getOldValue() {
        return oldValue;
    }

    public T getNewValue() {
        return newValue;
    }

    @Override
    public String toString() {
        return "ValueChange{" + propertyName + ": " + oldValue + " -> " + newValue + "}";
    }
}
