/*
 * Implements ActivityCapabilities with an empty body, adding no members.
 */
package ch.evvarix.nfcapp.ui.activities

class EmptyConnectionCallback internal constructor() : ActivityCapabilities {

}
