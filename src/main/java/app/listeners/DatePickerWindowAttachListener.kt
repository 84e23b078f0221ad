package app.listeners

import android.app.DatePickerDialog
import android.view.ViewTreeObserver
import com.hyprmx.android.sdk.activity.HyprMXRequiredInformationActivity

/** Drops the date listener once the dialog's window is detached, so the dialog no longer holds the activity. */
class DatePickerWindowAttachListener(private val listener: DatePickerDialog.OnDateSetListener) :
    ViewTreeObserver.OnWindowAttachListener {
    override fun onWindowAttached() {}

    override fun onWindowDetached() {
        (listener as? HyprMXRequiredInformationActivity.ClearableDateSetListener)?.clear()
    }
}
