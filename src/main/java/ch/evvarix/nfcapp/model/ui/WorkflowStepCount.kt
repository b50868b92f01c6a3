/*
 * Allowed workflow lengths, each carrying its step count.
 */
package ch.evvarix.nfcapp.model.ui

enum class WorkflowStepCount(val steps: Int) {
    ONE(1),
    TWO(2)
}
