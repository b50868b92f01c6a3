package work

/**
 * Launches the background work a [LaunchToken] names.
 */
fun interface Launcher {
    /** @param priority higher runs first */
    fun launch(token: LaunchToken, priority: Int)
}
