/*
 * Exception subtype carrying a name, read via getName; the constructor passes null upward.
 */
package ch.evvarix.nfcapp.cloud;

public class CloudNamedEntity extends CloudException {

    private String name;

    public String getName() {
        return name;
    }

    protected CloudNamedEntity() {
        super(null);
    }

}
