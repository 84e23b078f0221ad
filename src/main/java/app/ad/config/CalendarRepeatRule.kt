/*
 * Models a calendar event's repeat rule parsed from JSON and renders it as an iCalendar RRULE
 * string. Parser.parse reads the optional fields and turns each numeric array into a ShortArray
 * through parseShortArray. toRRule later joins the parts that have values, and its UNTIL part
 * relies on Parser.time to read the expiry date.
 */
package app.ad.config

import app.activity.tasks.AdWebViewClient.JsonFields
import app.ui.Outcome
import com.hyprmx.android.sdk.utility.HyprMXLog
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.text.ParsePosition
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * toRRule drops parts with no value before joining with ";", so frequency "weekly", interval 2 and
 * daysInWeek [1, 3] give FREQ=WEEKLY;INTERVAL=2;BYDAY=MO,WE. An interval of 0 or less drops
 * INTERVAL. The expiry is reformatted in UTC, and a date that time cannot read throws
 * JSONException out of toRRule.
 */
class CalendarRepeatRule(
    val frequency: String?,
    val interval: Short,
    val expires: String?,
    val daysInWeek: ShortArray,
    val daysInMonth: ShortArray,
    val daysInYear: ShortArray,
    val weeksInMonth: ShortArray,
    val monthsInYear: ShortArray
) {
    /** The rule as an iCalendar RRULE, as the calendar's insert screen takes it. */
    fun toRRule(): String = listOfNotNull(
        frequency?.let { "FREQ=${it.uppercase(Locale.US)}" },
        "INTERVAL=$interval".takeIf { interval > 0 },
        expires?.let { "UNTIL=" + SimpleDateFormat("yyyyMMdd'T'HHmmss'Z'", Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }.format(Date(time(it))) },
        daysInWeek.by("BYDAY") { DAYS.getOrNull(it.toInt()) },
        daysInMonth.by("BYMONTHDAY"),
        daysInYear.by("BYYEARDAY"),
        monthsInYear.by("BYMONTH")
    ).joinToString(";")

    /**
     * Maps each element through name, drops nulls and prefixes the key. It returns null when
     * nothing is left, so listOfNotNull omits the key; for BYDAY a value of 7 has no entry in DAYS
     * and is dropped.
     */
    private fun ShortArray.by(key: String, name: (Short) -> String? = { it.toString() }) =
        asList().mapNotNull(name).takeIf { it.isNotEmpty() }?.joinToString(",", "$key=")

    companion object Parser {
        // The index order matches daysInWeek values, with 0 as Sunday. time tries the pattern with
        // seconds first. For 2026-12-24T09:00-08:00 that pattern stops where seconds should be,
        // and the ParsePosition overload returns null, so the second pattern supplies the result.
        private val DAYS = listOf("SU", "MO", "TU", "WE", "TH", "FR", "SA")

        /** A W3C date-time of an MRAID calendar event, such as 2026-12-24T09:00-08:00, in milliseconds. */
        fun time(date: String): Long = listOf("yyyy-MM-dd'T'HH:mm:ssXXX", "yyyy-MM-dd'T'HH:mmXXX")
            .firstNotNullOfOrNull { SimpleDateFormat(it, Locale.US).parse(date, ParsePosition(0)) }?.time
            ?: throw JSONException("Invalid date: $date")

        // A null string returns a Failure without a cause; only JSONException raised while reading
        // the JSON is caught here.
        fun parse(jsonString: String?): Outcome<CalendarRepeatRule> {
            return if (jsonString == null) {
                Outcome.Failure("Calendar repeat rule JSON is null", 0, null)
            } else try {
                val json = JSONObject(jsonString)

                val frequency = JsonFields.getString(json, "frequency")
                // A missing interval reads as NaN, which toInt turns into 0, so toRRule then omits
                // INTERVAL; a fraction such as 2.7 truncates to 2.
                val interval = json.optDouble("interval").toInt().toShort()
                val expires = JsonFields.getString(json, "expires")
                JsonFields.getString(json, "exceptionDates")

                val daysInWeek = parseShortArray(json.optJSONArray("daysInWeek"))
                val daysInMonth = parseShortArray(json.optJSONArray("daysInMonth"))
                val daysInYear = parseShortArray(json.optJSONArray("daysInYear"))
                val weeksInMonth = parseShortArray(json.optJSONArray("weeksInMonth"))
                val monthsInYear = parseShortArray(json.optJSONArray("monthsInYear"))
                Outcome.Success(
                    CalendarRepeatRule(
                        frequency, interval, expires,
                        daysInWeek, daysInMonth, daysInYear, weeksInMonth,
                        monthsInYear
                    )
                )
            } catch (jsonException: JSONException) {
                Outcome.Failure("Exception parsing calendar repeat rule.", 0, jsonException)
            }
        }

        fun parseShortArray(array: JSONArray?): ShortArray {
            // A missing array gives an empty one, which toRRule leaves out.
            return if (array == null) {
                ShortArray(0)
            } else {
                try {
                    val length = array.length()
                    val shortArray = ShortArray(length)
                    for (i in 0 until length) {
                        // getDouble also accepts numeric strings; the double is truncated to an
                        // Int, then toShort keeps its low 16 bits.
                        val value = array.getDouble(i).toInt().toShort()
                        shortArray[i] = value
                    }
                    shortArray
                } catch (je: JSONException) {
                    // One bad element empties the whole array rather than skipping only that
                    // element.
                    HyprMXLog.e("Exception parsing JSON array")
                    ShortArray(0)
                }
            }
        }
    }
}
