/*
 * Checked exception for site model errors, built from a message or an IOException.
 */
package ch.evvarix.cloud.sitemodel;

import java.io.IOException;

public class SiteException extends Exception {

    public SiteException(IOException e) {
        super(e);
    }
    public SiteException(String message) {
        super(message);
    }

}
