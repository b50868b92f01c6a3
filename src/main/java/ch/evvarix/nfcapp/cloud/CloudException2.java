/*
 * CloudException subtype that only passes its message to the parent.
 */
package ch.evvarix.nfcapp.cloud;

public class CloudException2 extends CloudException {
    public CloudException2(String s) {
        super(s);
    }
}
