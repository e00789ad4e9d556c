package com.tallavex.cabinfeverapi

import java.io.Serializable
import java.util.Calendar
import java.util.Locale

/**
 * Represents the start or end date of an event
 */
class EventDateTime : Serializable {
    /**
     * Defaults to the current time until a Calendar is supplied.
     */
    private var calendar = Calendar.getInstance()
    private var dateFormat = ""
    private var timeFormat = ""

    constructor() {
        setDateFormat("MMM dd, yyyy")
        setTimeFormat("h:mm")
    }

    /**
     * Create a new EventDateTime from calendar
     * @param calendar the initialized Calendar, default time format is set to h:mm, and date format is set to MMM dd, yyyy
     */
    constructor(calendar: Calendar):this()
    {
        // Stores the caller's Calendar itself, so later changes the caller makes to it show up
        // here.
        this.calendar = calendar
    }

    fun getCalendar(): Calendar {
        return calendar
    }

    /**
     * Returns the date of this DateTime object formatted into a String<br></br>
     * under the set date format
     *
     * @return date as String formatted into a string under the default date format
     */
    fun getDateText(): String {
        return this.format(dateFormat)
    }

    /**
     * Set the default output pattern for the date part of a String representation of
     * this EventDateTime object
     *
     * @param dateFormat
     * the desired output date format using SimpleDateFormat conventions
     * @return this EventDateTime object so operations can be chained
     */
    fun setDateFormat(dateFormat: String): EventDateTime {
        this.dateFormat = dateFormat
        return this
    }

    /**
     * Set the default output pattern for the time part of a String representation of
     * this EventDateTime object
     *
     * @param timeFormat
     * the desired output time format using SimpleDateFormat conventions
     * @return this EventDateTime
     */
    fun setTimeFormat(timeFormat: String): EventDateTime {
        this.timeFormat = timeFormat
        return this
    }

    /**
     * @return time of EventDateTime as a String under the default time format
     */
    fun getTimeText(): String {
        return formatTime(timeFormat)
    }

    /**
     * Format the date into a String
     *
     * @param format String describing the output format for the date, following SimpleDateFormat conventions
     * @return date formatted into a string under the format specified
     */
    fun format(format: String): String {
        // Handles only the d/dd, M–MMMM and yy/yyyy tokens. Any other letters stay as literal
        // text. The day is replaced first, so letters in an inserted month name are never read as
        // a day token.
        var result = format

        var day = "" + calendar.get(Calendar.DAY_OF_MONTH)
        // Calendar.MONTH is zero-based, so 1 is added to get 1–12.
        var month = "" + (calendar.get(Calendar.MONTH) + 1)
        val year = "" + calendar.get(Calendar.YEAR)

        if (format.contains("dd")) {
            if (day.toInt() < 10)
                day = "0" + day
            result = result.replace("dd", day, ignoreCase = false)
        } else if (format.contains("d"))
            result = result.replace("d", day, ignoreCase = false)

        if (result.contains("MMMM"))
            result = result.replace("MMMM", calendar.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.getDefault()), ignoreCase = false)
        else if (result.contains("MMM"))
            // Month names use the JVM default locale, not the device configuration.
            result = result.replace("MMM", calendar.getDisplayName(Calendar.MONTH, Calendar.SHORT, Locale.getDefault()), ignoreCase = false)
        else if (result.contains("MM")) {
            if (month.toInt() < 10)
                month = "0" + month
            result = result.replace("MM", month, ignoreCase = false)
        } else if (result.contains("M"))
            result = result.replace("M", month, ignoreCase = false)

        if (result.contains("yyyy"))
            result = result.replace("yyyy", year, ignoreCase = false)
        else if (result.contains("yy"))
            // Keeps the last two digits of the year.
            result = result.replace("yy", year.substring(year.length - 2), ignoreCase = false)
        return result
    }

    /**
     * Format the time into a String
     *
     * @param format
     * String describing the output format for the time, following SimpleDateFormat conventions
     * @return time formatted into a string under the format specified
     */
    fun formatTime(format: String): String {
        // Handles the H/HH, h/hh, m/mm, s/ss and SSS tokens. " AM" or " PM" is appended unless an
        // H token was present, so 14:05 gives "2:05 PM" with "h:mm" and "14:05" with "HH:mm".
        var result = format
        var is24hr = false

        if (result.contains("HH")) {
            if (calendar.get(Calendar.HOUR_OF_DAY) < 10)
                result = result.replace("HH", "0" + calendar.get(Calendar.HOUR_OF_DAY), ignoreCase = false)
            else
                result = result.replace("HH", "" + calendar.get(Calendar.HOUR_OF_DAY), ignoreCase = false)

            is24hr = true
        } else if (result.contains("H")) {
            result = result.replace("H", "" + calendar.get(Calendar.HOUR_OF_DAY), ignoreCase = false)

            is24hr = true
        }

        if (result.contains("hh")) {
            var hh: Int = calendar.get(Calendar.HOUR)

            // Calendar.HOUR runs 0–11, so midnight and noon show as 12.
            if (hh == 0)
                hh += 12

            if (hh < 10)
                result = result.replace("hh", "0" + hh, ignoreCase = false)
            else
                result = result.replace("hh", hh.toString(), ignoreCase = false)
        } else if (result.contains("h")) {
            var hh: Int = calendar.get(Calendar.HOUR)

            if (hh == 0)
                hh += 12

            result = result.replace("h", "" + hh, ignoreCase = false)
        }

        if (result.contains("mm")) {
            if (calendar.get(Calendar.MINUTE) < 10)
                result = result.replace("mm", "0" + calendar.get(Calendar.MINUTE), ignoreCase = false)
            else
                result = result.replace("mm", "" + calendar.get(Calendar.MINUTE), ignoreCase = false)
        } else if (result.contains("m"))
            result = result.replace("m", "" + calendar.get(Calendar.MINUTE), ignoreCase = false)

        if (result.contains("ss")) {
            if (calendar.get(Calendar.SECOND) < 10)
                result = result.replace("ss", "0" + calendar.get(Calendar.SECOND), ignoreCase = false)
            else
                result = result.replace("ss", "" + calendar.get(Calendar.SECOND), ignoreCase = false)
        } else if (result.contains("s"))
            result = result.replace("s", "" + calendar.get(Calendar.SECOND), ignoreCase = false)

        if (result.contains("SSS")) {
            // Milliseconds are padded to three digits, so 7 becomes "007" and 42 becomes "042".
            if (calendar.get(Calendar.MILLISECOND) < 10)
                result = result.replace("SSS", "00" + calendar.get(Calendar.MILLISECOND), ignoreCase = false)
            else if (calendar.get(Calendar.MILLISECOND) < 100)
                result = result.replace("SSS", "0" + calendar.get(Calendar.MILLISECOND), ignoreCase = false)
            else
                result = result.replace("SSS", "" + calendar.get(Calendar.MILLISECOND), ignoreCase = false)
        }

        if (!is24hr) {
            // AM_PM is 0 for AM and 1 for PM.
            if (calendar.get(Calendar.AM_PM) == 0)
                result += " AM"
            else
                result += " PM"
        }

        return result
    }

    companion object
}
