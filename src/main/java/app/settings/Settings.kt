package app.settings

/** The app's settings set; Default is the one this app uses. */
interface Settings {

    class Default : Settings
}
