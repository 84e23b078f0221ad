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
        val dateSetListener = HyprMXRequiredInformationActivity.b_2.b.a(DatePickerDialog.OnDateSetListener { view, year, month, dayOfMonth ->
            val dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.US)
            // clear() resets all fields first, so no time of day from an earlier value carries
            // into the formatted date.
            HyprMXRequiredInformationActivity.a(activity).clear()
            // DatePicker months are zero-based, as are Calendar months: year 1990, month 0, day 5
            // formats as "1990-01-05".
            HyprMXRequiredInformationActivity.a(activity).set(year, month, dayOfMonth)
            text.setText(dateFormat.format(HyprMXRequiredInformationActivity.a(activity).time))
            // Stored so the next dialog opens on the date last picked.
            HyprMXRequiredInformationActivity.b(activity).a = year
            HyprMXRequiredInformationActivity.b(activity).b = month
            HyprMXRequiredInformationActivity.b(activity).c = dayOfMonth
        })

        activity.o = DatePickerDialog(activity, dateSetListener, HyprMXRequiredInformationActivity.b(activity).a,
                HyprMXRequiredInformationActivity.b(activity).b, HyprMXRequiredInformationActivity.b(activity).c)

        activity.o!!.setTitle(requiredInformation.title)

        // The dialog is built and titled even when finishing; only show() is skipped.
        if (!activity.isFinishing) {
            activity.o!!.show()
        }

        val dialog: Dialog = activity.o!!
        // The attach listener is added whether or not the dialog was shown.
        dialog.window!!.decorView.viewTreeObserver.addOnWindowAttachListener(
            DatePickerWindowAttachListener(dateSetListener)
        )
    }
}
