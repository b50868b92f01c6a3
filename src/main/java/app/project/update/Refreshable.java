/*
 * Declares a single refresh callback with no arguments or result.
 */
package app.project.update;

public interface Refreshable {
    public void refresh();
}
