/*
 * Interface with no members, so implementing it adds no behaviour.
 */
package ch.evvarix.nfcapp.ui.activities;

public interface ActivityMarker { }
