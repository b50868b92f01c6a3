package controller

import app.mid.MidState

/** The MID state of the device on the activation screen. */
class MidStatus(val type: MidState)
