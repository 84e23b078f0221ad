/*
 * Measures time across pauses using a clock that can be swapped out. start records a reading,
 * pause adds the span since that reading to the total, and getElapsed adds any span still running.
 */
package timing

import app.time.clock.ElapsedRealtimeClock

class Stopwatch(@JvmField val elapsedRealTime: () -> Long = ElapsedRealtimeClock) {
    @JvmField var startedAt: Long = 0L
    @JvmField var accumulated: Long = 0L
    @JvmField var running: Boolean = false

    fun start() {
        if (!running) {
            running = true
            startedAt = elapsedRealTime()
        }
    }

    fun pause() {
        if (running) {
            running = false
            // For example, starting at 1000 and pausing at 1500 adds 500.
            accumulated += elapsedRealTime() - startedAt
        }
    }

    fun getElapsed(): Long {
        return if (running) accumulated + (elapsedRealTime() - startedAt) else accumulated
    }
}
