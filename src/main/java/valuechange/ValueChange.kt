package valuechange

/** A change of one named property, under the name the screens use. */
typealias ValueChange<T> = app.binding.ValueChange<T>
