/*
 * Base for a titled list entry; subclasses decide what onSelected does when the entry is chosen.
 */
package ch.evvarix.nfcapp.ui.activities;

public abstract class ActionListItem {
    private final String title;

    public ActionListItem(String title) {
        this.title = title;
    }

    public abstract void onSelected();

    public String getTitle() {
        return title;
    }
}
