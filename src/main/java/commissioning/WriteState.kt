package commissioning

/** The writing step of a commissioning workflow, under the name its screen uses. */
typealias WriteState = commissioning.state.WriteState
