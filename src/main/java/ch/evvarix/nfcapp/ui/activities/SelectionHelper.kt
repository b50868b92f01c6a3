package ch.evvarix.nfcapp.ui.activities

/**
 * An optional helper a [ConfigurationUi] is given for the value selections on its screens
 * (ConfigurationUi.setSelectionHelper; null removes it). The first commit calls no member of it.
 */
interface SelectionHelper
