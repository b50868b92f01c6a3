package ch.evvarix.nfcapp.ui.activities

/** The activity that talks to a device over NFC or the converter, as its subclasses name it. */
typealias BaseNfcActivity = NfcConverterActivity
