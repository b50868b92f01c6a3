package ch.evvarix.nfcapp.ui.activities

/** The NFC read/write states of a screen, under the names the workflow screens use. */
typealias NfcActivityState = WriteState

typealias ActivationStep = WriteState
