/*
 * Wraps one arbitrary object. getPayload casts it unchecked to the caller's type, so a mismatch
 * fails with ClassCastException at the caller.
 */
package ch.evvarix.nfcapp.cloud;

public class CloudPayload {
    private final Object payload;

    public CloudPayload(Object payload) {
        this.payload = payload;
    }

    public <T> T getPayload() {
        return (T) this.payload;
    }

    @Override
    public String toString() {
        return "{payload=" + this.payload + "}";
    }
}
