package midcontroller

/** The MID activation controller, as the activation screen names it. */
typealias MidController = controller.MidController
