/*
 * Opens a date picker on click, starting from the activity's stored date and titled with the
 * requirement's title. A picked date is written to the activity's calendar, shown in the text
 * field as yyyy-MM-dd and saved back as the stored date, so the next opening starts there. The
 * set-listener is wrapped by ClearableDateSetListener and also handed to a window-attach listener
 * on the dialog's view.
 */
package app.listeners

import android.app.DatePickerDialog
import android.app.Dialog
import android.view.View
import android.widget.EditText
import app.ad.config.Requirement
import com.hyprmx.android.sdk.activity.HyprMXRequiredInformationActivity
import java.text.SimpleDateFormat
import java.util.Locale

class DatePickerClickListener(val activity: HyprMXRequiredInformationActivity,
                              val text: EditText, val requiredInformation: Requirement) : View.OnClickListener {

    override fun onClick(v: View?) {
        val dateSetListener = HyprMXRequiredInformationActivity.ClearableDateSetListener.wrap(DatePickerDialog.OnDateSetListener { view, year, month, dayOfMonth ->
            val dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.US)
            // clear() resets every field first, so no earlier time of day remains; month is
            // zero-based, so 0 formats as 01.
            HyprMXRequiredInformationActivity.calendarOf(activity).clear()
            HyprMXRequiredInformationActivity.calendarOf(activity).set(year, month, dayOfMonth)
            text.setText(dateFormat.format(HyprMXRequiredInformationActivity.calendarOf(activity).time))
            HyprMXRequiredInformationActivity.dateOf(activity).year = year
            HyprMXRequiredInformationActivity.dateOf(activity).month = month
            HyprMXRequiredInformationActivity.dateOf(activity).day = dayOfMonth
        })

        activity.datePickerDialog = DatePickerDialog(activity, dateSetListener, HyprMXRequiredInformationActivity.dateOf(activity).year,
                HyprMXRequiredInformationActivity.dateOf(activity).month, HyprMXRequiredInformationActivity.dateOf(activity).day)

        activity.datePickerDialog!!.setTitle(requiredInformation.title)

        // The dialog is shown only while the activity is not finishing, but the attach listener
        // below is added either way.
        if (!activity.isFinishing) {
            activity.datePickerDialog!!.show()
        }

        val dialog: Dialog = activity.datePickerDialog!!
        dialog.window!!.decorView.viewTreeObserver.addOnWindowAttachListener(
            DatePickerWindowAttachListener(dateSetListener)
        )
    }
}
