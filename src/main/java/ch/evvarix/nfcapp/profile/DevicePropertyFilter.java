package ch.evvarix.nfcapp.profile;

import com.google.common.base.Predicate;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableSet;

import java.util.Collection;

import androidx.annotation.Keep;
import configuration.DeviceConfiguration2;

/**
 * Defines a filter to specify which properties of a device are included. The filter can accept all properties of a device or accept none. A custom filter can be
 * implemented to accept or reject individual properties.
 */
@Keep
@FunctionalInterface
public interface DevicePropertyFilter extends Predicate<DeviceProperty> {

    DevicePropertyFilter ALL_PROPERTIES = (deviceProperty) -> true;

    DevicePropertyFilter NO_PROPERTIES = (deviceProperty) -> false;

    /**
     * Lets a filter be used wherever a Guava Predicate is expected, with the same result as
     * includes().
     */
    @Override
    default boolean apply(DeviceProperty deviceProperty) {
        return includes(deviceProperty);
    }

    boolean includes(DeviceProperty deviceProperty);

    /**
     * Keeps the input order, and properties equal to each other appear once.
     */
    static ImmutableSet<DeviceProperty> getIncluded(Collection<DeviceProperty> properties, DevicePropertyFilter filter) {
        return FluentIterable.from(properties).filter(filter::includes).toSet();
    }

    static DevicePropertyFilter ofDeviceFilter(DeviceConfiguration2 deviceConfiguration2) {
        return Factory.ofDeviceFilter(deviceConfiguration2);
    }

    final class Factory {
        /**
         * The returned filter calls includes() on the given configuration each time, so it follows
         * later changes to that object.
         */
        public static DevicePropertyFilter ofDeviceFilter(DeviceConfiguration2 deviceConfiguration2) {
            return deviceConfiguration2::includes;
        }

        public static DevicePropertyFilter getDirtyPropertyFilter(DeviceConfiguration2 deviceConfiguration2) {
            return deviceConfiguration2::isDirty;
        }
    }

}
