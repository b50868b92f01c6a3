package ch.evvarix.nfcapp.ui.activities

/**
 * An optional helper a [ConfigurationUi] is given for the value selections on its screens
 * (ConfigurationUi.setSelectionHelper; null removes it). Nothing calls a member of it.
 */
interface SelectionHelper
