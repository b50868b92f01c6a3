/*
 * Animates a progress bar toward a goal fraction on a 50 ms tick: it moves linearly for an
 * expected duration, then creeps asymptotically toward the goal. start runs the loop in the
 * lifecycle's coroutine scope. startTicker and stopTicker pause and resume the stopwatch, which
 * controls both the elapsed time and whether ticks add progress. updateGoal can change the target
 * during a run, and state shared with the loop is guarded by the instance lock.
 */
package ch.evvarix.nfcapp.ui.activities

import android.widget.ProgressBar
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.coroutineScope
import ch.ergon.android.util.Logger2
import com.google.common.base.Stopwatch
import com.google.common.base.Ticker
import java.lang.ref.WeakReference
import java.util.concurrent.TimeUnit
import kotlin.math.roundToInt
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ProgressDriver(
    progressBar: ProgressBar,
    expectedDurationSeconds: Int,
    currentGoal: Double,
    private val dispatcher: CoroutineDispatcher = Dispatchers.Default,
    ticker: Ticker = Ticker.systemTicker()
) {
    private var goal = currentGoal

    private var durationMillis = TimeUnit.SECONDS.toMillis(expectedDurationSeconds.toLong())

    private val stopwatch = Stopwatch.createUnstarted(ticker)
    private val progressBarRef = WeakReference(progressBar)

    private var progress = 0.0
    private var increment = computeIncrement(goal, durationMillis)


    private fun computeIncrement(goalDiff: Double, durationMs: Long): Double {
        logger.debug("Progress: goal $goal in $durationMs ms")
        // Example: goal 1.0 over 10 s gives 200 ticks of 0.004 each, so progress reaches 0.8 when
        // the duration ends. durationMs / 50 is integer division.
        return (goalDiff * 0.8) / (durationMs / 50) // per 50 ms tick, reaching 80% of the goal difference within the duration
    }

    @Synchronized
    fun stopTicker() {
        if(stopwatch.isRunning) {
            stopwatch.stop()
        }
    }

    @Synchronized
    fun startTicker() {
        if(!stopwatch.isRunning) {
            stopwatch.start()
        }
    }

    private fun publishProgress(scope: CoroutineScope, value: Int) {
        scope.launch(Dispatchers.Main) {
            // The bar is held weakly and updated on the main thread; if it has already been
            // collected, the update is dropped.
            progressBarRef.get()?.progress = value
        }
    }

    fun start(lifecycle: Lifecycle) = lifecycle.coroutineScope.launch {
        startTicker()
        publishProgress(this,0)
        progress = 0.0
        withContext(dispatcher) {
            while (isActive) {
                delay(50)
                if (stopwatch.isRunning) {
                    synchronized(this@ProgressDriver) {
                        val elapsed = stopwatch.elapsed(TimeUnit.MILLISECONDS)

                        val incrementType: String
                        // After the duration, each tick closes 1% of the remaining gap, e.g. from
                        // 0.8 toward a goal of 1.0 it adds 0.002, so progress approaches the goal
                        // without passing it.
                        progress += if (elapsed < durationMillis) {
                            incrementType = "linear"
                            increment
                        } else if (progress < goal) {
                            incrementType = "asymptotic"
                            0.01 * (goal - progress)
                        } else {
                            incrementType = "no"
                            0.0
                        }

                        logger.debug("Progress: %.4f/$goal after $elapsed/$durationMillis ms ($incrementType increment)".format(progress))
                    }
                    // Progress is scaled by 10000 for the bar, e.g. 0.4567 becomes 4567.
                    publishProgress(this, (progress * 10000).roundToInt())
                }
            }
        }
        publishProgress(this, 10000)
    }

    fun updateGoal(durationSeconds: Int, goal: Double) = synchronized(this) {
        // A goal at or above the current progress first snaps progress to the old goal, then
        // starts a new linear phase over the remaining gap. A lower goal is ignored and the goal
        // is frozen at the current progress.
        if (goal >= this.progress) {
            this.progress = this.goal
            this.goal = goal
        } else {
            logger.warn("Progress: Goal $goal < Current progress ${this.progress})")
            this.goal = this.progress
        }
        // The deadline is measured on the same stopwatch, so adding the elapsed time makes the new
        // linear phase last durationSeconds from now.
        durationMillis = TimeUnit.SECONDS.toMillis(durationSeconds.toLong()) + stopwatch.elapsed(TimeUnit.MILLISECONDS)
        increment = computeIncrement(this.goal - this.progress, durationSeconds * 1000L)
    }

    companion object {
        private val logger = Logger2.LogTag(ProgressDriver::class.java)
    }
}
