package work

/**
 * Names one piece of background work, so it can be launched and cancelled.
 */
data class LaunchToken(val name: String)
