package app.power

/**
 * Tells whether the device is in power save mode.
 */
interface PowerSaveModeListener {
    fun isLowPowerEnabled(): Boolean
    fun clear()
}
