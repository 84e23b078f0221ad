package app.ad.config

import app.activity.tasks.JsEvaluator.DimensConverter
import app.ui.Result2
import com.hyprmx.android.sdk.utility.HyprMXLog
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class CalendarRepeatRule(
    val frequency: String?,
    val interval: Short,
    val expires: String?,
    val daysInWeek: ShortArray,
    val daysInMonth: ShortArray,
    val daysInYear: ShortArray,
    weeksInMonth: ShortArray,
    val monthsInYear: ShortArray
) {
    companion object Parser {
        /**
         * A null string or malformed JSON returns Failure. Missing keys do not fail the parse;
         * they fall back to the defaults below.
         */
        fun parse(jsonString: String?): Result2<CalendarRepeatRule> {
            return if (jsonString == null) {
                Result2.Failure("Calendar repeat rule JSON is null", 0, null)
            } else try {
                val json = JSONObject(jsonString)

                val frequency = DimensConverter.getString(json, "frequency")
                // A missing interval reads as NaN, which toInt() turns into 0. Fractions are
                // truncated, so 2.9 becomes 2, and values outside the Short range wrap, so 70000
                // becomes 4464.
                val interval = json.optDouble("interval").toInt().toShort()
                val expires = DimensConverter.getString(json, "expires")
                DimensConverter.getString(json, "exceptionDates")

                val daysInWeek = parseShortArray(json.optJSONArray("daysInWeek"))
                val daysInMonth = parseShortArray(json.optJSONArray("daysInMonth"))
                val daysInYear = parseShortArray(json.optJSONArray("daysInYear"))
                val weeksInMonth = parseShortArray(json.optJSONArray("weeksInMonth"))
                val monthsInYear = parseShortArray(json.optJSONArray("monthsInYear"))
                Result2.Success(
                    CalendarRepeatRule(
                        frequency, interval, expires,
                        daysInWeek, daysInMonth, daysInYear, weeksInMonth,
                        monthsInYear
                    )
                )
            } catch (jsonException: JSONException) {
                Result2.Failure("Exception parsing calendar repeat rule.", 0, jsonException)
            }
        }

        /**
         * Null gives an empty array. If any element is not numeric, the whole array is dropped and
         * an empty one is returned instead of a partial result.
         */
        fun parseShortArray(array: JSONArray?): ShortArray {
            return if (array == null) {
                ShortArray(0)
            } else {
                try {
                    val length = array.length()
                    val shortArray = ShortArray(length)
                    for (i in 0 until length) {
                        // Same narrowing as interval: 3.7 becomes 3.
                        val value = array.getDouble(i).toInt().toShort()
                        shortArray[i] = value
                    }
                    shortArray
                } catch (je: JSONException) {
                    HyprMXLog.e("Exception parsing JSON array")
                    ShortArray(0)
                }
            }
        }
    }
}
