package configuration

/** The device screen of a workflow, named with the controller [C] it runs. */
typealias ConfigurationActivity<C> = app.ui.configuration.ConfigurationActivity2
