package app.time.clock

import android.os.SystemClock

/**
 * Supplies the milliseconds since boot, as reported by [SystemClock.elapsedRealtime].
 */
object ElapsedRealtimeClock : () -> Long {
    /**
     * Unlike wall-clock time, this keeps counting through deep sleep and never jumps when the user
     * changes the date.
     */
    override fun invoke(): Long = SystemClock.elapsedRealtime()
}
