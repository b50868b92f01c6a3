/*
 * Declares a class with no members in the cloud package.
 */
package ch.evvarix.nfcapp.cloud

class CloudConstants
