// Stand-in for AndroidX WorkManager's WorkRequest (androidx.work:work-runtime, an AAR): a worker class with
// its id, tags, constraints and initial delay, built by a Builder. WorkManager (the stand-in) reads the rest.
package androidx.work;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

public abstract class WorkRequest {
    private final UUID id;
    private final Class<? extends ListenableWorker> workerClass;
    private final Set<String> tags;
    private final Constraints constraints;
    private final long initialDelayMillis;

    WorkRequest(Builder<?, ?> builder) {
        this.id = UUID.randomUUID();
        this.workerClass = builder.workerClass;
        this.tags = Collections.unmodifiableSet(new LinkedHashSet<>(builder.tags));
        this.constraints = builder.constraints;
        this.initialDelayMillis = builder.initialDelayMillis;
    }

    public UUID getId() {
        return id;
    }

    Class<? extends ListenableWorker> getWorkerClass() {
        return workerClass;
    }

    Set<String> getTags() {
        return tags;
    }

    Constraints getConstraints() {
        return constraints;
    }

    long getInitialDelayMillis() {
        return initialDelayMillis;
    }

    public abstract static class Builder<B extends Builder<?, ?>, W extends WorkRequest> {
        final Class<? extends ListenableWorker> workerClass;
        final Set<String> tags = new LinkedHashSet<>();
        Constraints constraints = Constraints.NONE;
        long initialDelayMillis;

        Builder(Class<? extends ListenableWorker> workerClass) {
            // The builder starts with no tags here, unlike WorkManager, whose builder adds the
            // worker class's name as a tag. So cancelAllWorkByTag with that class name cancels
            // nothing in this stub unless the code adds the tag itself.
            this.workerClass = workerClass;
        }

        public final B addTag(String tag) {
            tags.add(tag);
            return getThis();
        }

        public final B setConstraints(Constraints constraints) {
            this.constraints = constraints;
            return getThis();
        }

        /** The worker runs no earlier than this long after the request is enqueued. */
        public B setInitialDelay(long duration, TimeUnit timeUnit) {
            this.initialDelayMillis = timeUnit.toMillis(duration);
            return getThis();
        }

        public final W build() {
            return buildInternal();
        }

        abstract B getThis();

        abstract W buildInternal();
    }
}
