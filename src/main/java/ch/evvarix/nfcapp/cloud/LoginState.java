/*
 * Two-state login flag; isLoggedIn is true only for LOGGED_IN.
 */
package ch.evvarix.nfcapp.cloud;

public enum LoginState {
    NOT_LOGGED_IN,
    LOGGED_IN;

    public boolean isLoggedIn() {
        return this == LOGGED_IN;
    }
}
