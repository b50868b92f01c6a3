// Stand-in for AndroidX WorkManager's Constraints (androidx.work:work-runtime, an AAR): the conditions a
// request waits for before its worker runs. Holds what the code sets: a network type and "battery not low".
package androidx.work;

public final class Constraints {
    /** No constraints: what a request has when setConstraints is not called. */
    static final Constraints NONE = new Builder().build();

    private final NetworkType requiredNetworkType;
    private final boolean requiresBatteryNotLow;

    private Constraints(Builder builder) {
        this.requiredNetworkType = builder.requiredNetworkType;
        this.requiresBatteryNotLow = builder.requiresBatteryNotLow;
    }

    public NetworkType getRequiredNetworkType() {
        return requiredNetworkType;
    }

    public boolean requiresBatteryNotLow() {
        return requiresBatteryNotLow;
    }

    public static final class Builder {
        private NetworkType requiredNetworkType = NetworkType.NOT_REQUIRED;
        private boolean requiresBatteryNotLow;

        public Builder() {
        }

        public Builder setRequiredNetworkType(NetworkType networkType) {
            this.requiredNetworkType = networkType;
            return this;
        }

        public Builder setRequiresBatteryNotLow(boolean requiresBatteryNotLow) {
            this.requiresBatteryNotLow = requiresBatteryNotLow;
            return this;
        }

        public Constraints build() {
            return new Constraints(this);
        }
    }
}
