/*
 * Unchecked wrapper, so conversion and storage failures need no throws clauses.
 */
package ch.evvarix.nfcapp.persistence;

public class PersistenceException extends RuntimeException {

    public PersistenceException(Throwable cause) {
        super(cause);
    }
}
