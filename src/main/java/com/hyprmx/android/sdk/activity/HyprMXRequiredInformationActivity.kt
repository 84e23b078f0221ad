/*
 * Builds a scrollable black form from the requirements of the presenter in AdState, with one input
 * per requirement kept in inputs under its name. Date fields are not typed into; a click goes to
 * DatePickerClickListener, and calendarOf and dateOf expose this screen's calendar and last date
 * to code outside the class. The Submit button's RequiredInfoClickListener is given the full
 * requirement list. submit checks each requirement in order and either shows a toast and stays, or
 * sends the JSON answers and finishes. Back reports a cancellation, and onDestroy dismisses any
 * dialog held in datePickerDialog.
 */
package com.hyprmx.android.sdk.activity

import android.app.Activity
import android.app.DatePickerDialog
import android.graphics.Color
import android.os.Bundle
import android.text.InputType
import android.util.TypedValue
import android.view.View
import android.widget.Button
import android.widget.DatePicker
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast
import app.activity.tasks.AdState
import app.activity.tasks.AdWebViewClient
import app.ad.config.DateRequirement
import app.ad.config.NumberRequirement
import app.ad.config.Requirement
import app.ad.config.SingleSelectRequirement
import app.listeners.ActivityViewParams
import app.listeners.DatePickerClickListener
import app.listeners.RequiredInfoClickListener
import java.util.Calendar
import org.json.JSONObject

/**
 * The required-information form: one input per requirement (a date picker, a number in its range,
 * a single choice). Submit sends the answers as a JSON object keyed by requirement name; back
 * cancels.
 */
class HyprMXRequiredInformationActivity : Activity() {
    /**
     * Null once a submit or cancel has been reported, so neither reaches the listener twice.
     */
    private var params: ActivityViewParams? = null
    private val calendar: Calendar = Calendar.getInstance()
    /**
     * Starts on today's date, with the month counted from 0 as Calendar does, so January is 0.
     */
    private val date = Calendar.getInstance().let { DateHolder(it.get(Calendar.YEAR), it.get(Calendar.MONTH), it.get(Calendar.DAY_OF_MONTH)) }

    /** The inputs, by requirement name. */
    val inputs = LinkedHashMap<String, View>()

    /** The date dialog last opened. */
    var datePickerDialog: DatePickerDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // With a missing or different presenter, the screen finishes before building anything, and
        // the listener hears nothing.
        val params = AdState.adPresenter as? ActivityViewParams
        if (params == null) {
            finish()
            return
        }
        this.params = params
        val form = params.uiComponents.userInfoForm
        val padding = AdWebViewClient.Converter.dpToPx(16, this)
        val column = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(padding, padding, padding, padding)
            setBackgroundColor(Color.BLACK)
        }
        column.addView(TextView(this).apply {
            text = form.title
            setTextColor(AdWebViewClient.Converter.colorOf(form.titleColor))
            setTextSize(TypedValue.COMPLEX_UNIT_SP, form.titleSize.toFloat())
        })
        // Inputs appear in the order of requiredInformation, each under a light grey label with
        // its title.
        for (requirement in params.requiredInformation) {
            column.addView(TextView(this).apply {
                text = requirement.title
                setTextColor(Color.LTGRAY)
            })
            val input: View = when (requirement) {
                is DateRequirement -> EditText(this).apply {
                    // Not focusable, so tapping it does not bring up the keyboard and the tap goes
                    // to the date click listener.
                    isFocusable = false
                    setOnClickListener(DatePickerClickListener(this@HyprMXRequiredInformationActivity, this, requirement))
                }
                is NumberRequirement -> EditText(this).apply {
                    inputType = InputType.TYPE_CLASS_NUMBER
                    hint = requirement.hint
                }
                is SingleSelectRequirement -> RadioGroup(this).apply {
                    requirement.values.forEach { value ->
                        addView(RadioButton(this@HyprMXRequiredInformationActivity).apply {
                            // Each button needs its own id, because the RadioGroup tracks the
                            // checked button by id and submit looks it up again through
                            // checkedRadioButtonId.
                            id = View.generateViewId()
                            text = value.label
                            setTextColor(Color.WHITE)
                            // The tag carries the value sent in the answers; the label is only
                            // shown.
                            tag = value.value
                        })
                    }
                }
                else -> EditText(this)
            }
            (input as? EditText)?.apply {
                setTextColor(Color.WHITE)
                setHintTextColor(Color.GRAY)
            }
            // Two requirements with the same name both stay on screen, but only the later input is
            // kept here and read by submit.
            inputs[requirement.name] = input
            column.addView(input)
        }
        column.addView(Button(this).apply {
            text = "Submit"
            setOnClickListener(RequiredInfoClickListener(this@HyprMXRequiredInformationActivity, params.requiredInformation))
        })
        setContentView(ScrollView(this).apply {
            setBackgroundColor(Color.BLACK)
            addView(column)
        })
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        // Tells the listener the form was cancelled and drops params, so nothing more is reported.
        params?.activityResultListener?.requiredInfoPresentationCancelled()
        params = null
        finish()
    }

    override fun onDestroy() {
        // The open dialog is dismissed so it does not outlive this screen's window.
        datePickerDialog?.dismiss()
        datePickerDialog = null
        super.onDestroy()
    }

    /** The date last picked, as year, month (from 0) and day; the next dialog opens on it. */
    class DateHolder(var year: Int, var month: Int, var day: Int)

    /** Forwards the picked date until cleared, so a dialog kept by the window does not hold the activity. */
    class ClearableDateSetListener(private var listener: DatePickerDialog.OnDateSetListener?) : DatePickerDialog.OnDateSetListener {
        /**
         * Once cleared, a date picked in a dialog that is still shown is dropped.
         */
        override fun onDateSet(view: DatePicker?, year: Int, month: Int, dayOfMonth: Int) {
            listener?.onDateSet(view, year, month, dayOfMonth)
        }

        fun clear() {
            listener = null
        }

        companion object {
            /**
             * Returns the wrapper typed as the plain listener, so a caller must keep or cast it to
             * call clear.
             */
            fun wrap(listener: DatePickerDialog.OnDateSetListener): DatePickerDialog.OnDateSetListener = ClearableDateSetListener(listener)
        }
    }

    companion object {
        @JvmStatic
        fun calendarOf(activity: HyprMXRequiredInformationActivity): Calendar = activity.calendar

        @JvmStatic
        fun dateOf(activity: HyprMXRequiredInformationActivity): DateHolder = activity.date

        /** Submits the answers, or shows what is missing or out of range. */
        @JvmStatic
        fun submit(activity: HyprMXRequiredInformationActivity, requirements: List<Requirement>, view: View) {
            val answers = JSONObject()
            for (requirement in requirements) {
                val input = activity.inputs[requirement.name]
                // A radio group gives the checked button's tag. With nothing checked, the id is -1
                // and findViewById returns null. A text field gives its trimmed text, with blank
                // text treated as null.
                val answer = when (input) {
                    is RadioGroup -> input.findViewById<RadioButton>(input.checkedRadioButtonId)?.tag as String?
                    is EditText -> input.text.toString().trim().ifEmpty { null }
                    else -> null
                }
                // A number must parse as an Int and lie within min and max inclusive. With min 18
                // and max 99, the answers 17, 100, blank and 20.5 each show the invalid-answer
                // toast and stop; 18 is stored as a JSON number.
                if (requirement is NumberRequirement) {
                    val number = answer?.toIntOrNull()
                    if (number == null || number < requirement.min || number > requirement.max) {
                        Toast.makeText(activity, requirement.invalidAnswerMsg, Toast.LENGTH_SHORT).show()
                        return
                    }
                    answers.put(requirement.name, number)
                } else if (answer == null) {
                    Toast.makeText(activity, requirement.title, Toast.LENGTH_SHORT).show()
                    return
                } else {
                    answers.put(requirement.name, answer)
                }
            }
            // Reached only when every requirement passed; the answers go to the listener as one
            // JSON string, and params is cleared before finishing.
            activity.params?.activityResultListener?.requiredInfoPresentationCompletedWithParams(answers.toString())
            activity.params = null
            activity.finish()
        }
    }
}
