package binding;

import app.binding.Validation;
import app.binding.ValueChange;
import app.binding.annotation.BindingChange;
import app.binding.annotation.BindingInit;
import app.binding.annotation.BindingLate;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Connects the objects of one configuration screen (the session model, the value editors, the
 * activity, ...) through their annotated methods. Registered objects receive, while the binding is
 * active, every {@link ValueChange} and {@link Validation} posted on it whose property name matches
 * their {@link BindingChange} methods; a posted object is never handed back to its own source. On
 * activation each object gets its {@link BindingLate} and then its {@link BindingInit} call.
 */
public final class ConfigurationBinding {

    private static final class Target {
        final Object object;
        final String propertyName;

        Target(Object object, String propertyName) {
            this.object = object;
            this.propertyName = propertyName;
        }
    }

    private final List<Target> targets = new ArrayList<>();
    private boolean active;

    private ConfigurationBinding() {
    }

    public static ConfigurationBinding create() {
        return new ConfigurationBinding();
    }

    /** Registers an object; null is ignored, and so is an object registered already. */
    public void register(Object object) {
        register(object, null);
    }

    /**
     * Registers an object for one property name: its "?" {@link BindingChange} methods receive that
     * property and its {@link BindingLate} methods are called with it.
     */
    public synchronized void register(Object object, String propertyName) {
        if (object == null) {
            return;
        }
        for (Target target : targets) {
            if (target.object == object) {
                return;
            }
        }
        Target target = new Target(object, propertyName);
        targets.add(target);
        if (active) {
            bind(target);
        }
    }

    /** Activates the binding: every registered object gets its late-bind and init calls. */
    public void activate() {
        List<Target> current;
        synchronized (this) {
            if (active) {
                return;
            }
            active = true;
            current = new ArrayList<>(targets);
        }
        for (Target target : current) {
            bind(target);
        }
    }

    /** Same as {@link #activate()}. */
    public void initialize() {
        activate();
    }

    /** Stops delivery and forgets the registered objects. */
    public synchronized void deactivate() {
        active = false;
        targets.clear();
    }

    /** Same as {@link #deactivate()}. */
    public void release() {
        deactivate();
    }

    public synchronized boolean isActive() {
        return active;
    }

    /**
     * Delivers a {@link ValueChange} or {@link Validation} to the matching methods of every
     * registered object other than its source. Does nothing while the binding is not active.
     */
    public void post(Object event) {
        String propertyName;
        Object source;
        if (event instanceof ValueChange) {
            propertyName = ((ValueChange<?>) event).getPropertyName();
            source = ((ValueChange<?>) event).getSource();
        } else if (event instanceof Validation) {
            propertyName = ((Validation) event).getPropertyName();
            source = ((Validation) event).getSource();
        } else {
            throw new IllegalArgumentException("Cannot post " + event);
        }
        List<Target> current;
        synchronized (this) {
            if (!active) {
                return;
            }
            current = new ArrayList<>(targets);
        }
        for (Target target : current) {
            if (target.object == source) {
                continue;
            }
            for (Method method : target.object.getClass().getMethods()) {
                BindingChange annotation = method.getAnnotation(BindingChange.class);
                if (annotation == null || method.isBridge() || method.getParameterTypes().length != 1
                        || !method.getParameterTypes()[0].isInstance(event)) {
                    continue;
                }
                String wanted = annotation.propertyName();
                if ("*".equals(wanted) || wanted.equals(propertyName)
                        || ("?".equals(wanted) && target.propertyName != null && target.propertyName.equals(propertyName))) {
                    invoke(target.object, method, event);
                }
            }
        }
    }

    /** Same as {@link #post(Object)}. */
    public void publish(ValueChange<?> change) {
        post(change);
    }

    /** Posts the change of the display mode (display or edit) of the value editors. */
    public void setDisplayMode(ValueChange<?> change) {
        post(change);
    }

    private void bind(Target target) {
        Method[] methods = target.object.getClass().getMethods();
        if (target.propertyName != null) {
            for (Method method : methods) {
                if (!method.isBridge() && method.isAnnotationPresent(BindingLate.class)) {
                    invoke(target.object, method, this, target.propertyName);
                }
            }
        }
        for (Method method : methods) {
            if (!method.isBridge() && method.isAnnotationPresent(BindingInit.class)) {
                invoke(target.object, method, this);
            }
        }
    }

    private static void invoke(Object object, Method method, Object... args) {
        try {
            method.setAccessible(true);
            method.invoke(object, args);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            }
            if (cause instanceof Error) {
                throw (Error) cause;
            }
            throw new IllegalStateException(cause);
        }
    }
}
