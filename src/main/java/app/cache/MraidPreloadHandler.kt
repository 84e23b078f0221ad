/*
 * Runs two independent timers as delayed messages on the given looper and passes each one, when it
 * fires, to the listener set through setCallback. Starting a timer first removes its pending
 * message, so a restart moves the deadline instead of queuing a second timeout. A timer that fires
 * before setCallback has been called reaches no listener.
 */
package app.cache

import android.os.Handler
import android.os.Looper
import android.os.Message

/**
 * Runs the page-ready and hold timers of a preloaded MRAID web view.
 */
class MraidPreloadHandler(looper: Looper) : Handler(looper) {

    interface HandlerListener {
        fun onPageReadyTimeout()
        fun onHoldTimerTimeout()
    }

    private var listener: HandlerListener? = null

    fun setCallback(listener: HandlerListener) {
        this.listener = listener
    }

    fun startPageReadyTimer(timeoutMillis: Int) {
        removeMessages(PAGE_READY_TIMEOUT)
        sendEmptyMessageDelayed(PAGE_READY_TIMEOUT, timeoutMillis.toLong())
    }

    fun startOnHoldTimer(timeoutMillis: Int) {
        removeMessages(HOLD_TIMEOUT)
        sendEmptyMessageDelayed(HOLD_TIMEOUT, timeoutMillis.toLong())
    }

    /**
     * A message with any other what value is ignored.
     */
    override fun handleMessage(msg: Message) {
        when (msg.what) {
            PAGE_READY_TIMEOUT -> listener?.onPageReadyTimeout()
            HOLD_TIMEOUT -> listener?.onHoldTimerTimeout()
        }
    }

    private companion object {
        const val PAGE_READY_TIMEOUT = 1
        const val HOLD_TIMEOUT = 2
    }
}
