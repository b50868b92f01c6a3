package startup

/** The name ConnectionSettingsActivity uses for [ActivitySetup]. */
typealias ActivityStartup = ActivitySetup
