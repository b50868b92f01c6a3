package ch.evvarix.nfcapp.ui.activities

/**
 * Where the device profiles of the app come from, as the value mapper is given it. The mapper takes
 * each profile from the configuration it maps, so it calls nothing on this.
 */
interface ProfileSource
