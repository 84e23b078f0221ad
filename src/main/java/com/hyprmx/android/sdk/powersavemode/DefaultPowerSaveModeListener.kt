/*
 * Caches whether power save mode is on. The value is read from PowerManager at construction and
 * read again on each ACTION_POWER_SAVE_MODE_CHANGED broadcast, so isLowPowerEnabled never queries
 * the system itself. The receiver is registered in init and stays registered until clear
 * unregisters it.
 */
package com.hyprmx.android.sdk.powersavemode

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.PowerManager
import androidx.core.content.ContextCompat
import app.power.PowerSaveModeListener
import kotlinx.coroutines.CoroutineScope

/**
 * Follows the power save mode through its system broadcast until [clear] is called.
 */
class DefaultPowerSaveModeListener(
    private val context: Context,
    private val powerManager: PowerManager,
    scope: CoroutineScope
) : PowerSaveModeListener, CoroutineScope by scope {

    private var lowPowerEnabled = powerManager.isPowerSaveMode

    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // The receiver ignores the intent's contents and asks PowerManager for the current
            // mode.
            lowPowerEnabled = powerManager.isPowerSaveMode
        }
    }

    init {
        // RECEIVER_NOT_EXPORTED keeps other apps from sending to this receiver.
        ContextCompat.registerReceiver(
            context, receiver, IntentFilter(PowerManager.ACTION_POWER_SAVE_MODE_CHANGED),
            ContextCompat.RECEIVER_NOT_EXPORTED
        )
    }

    override fun isLowPowerEnabled(): Boolean = lowPowerEnabled

    override fun clear() {
        // unregisterReceiver throws IllegalArgumentException if clear is called a second time.
        context.unregisterReceiver(receiver)
    }
}
