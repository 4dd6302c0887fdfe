/*
 * Converts between date-time strings and epoch milliseconds for display. yyyy-MM-dd HH:mm:ss
 * strings are read as UTC by getTimeFromUTC and getTime, which rewrite them in the device time
 * zone. They then pass the result to getLocalTime for a caller-chosen format, or to getLocalDate
 * and getTimeAgo for a relative phrase. Other helpers format the current UTC time, reformat
 * between arbitrary patterns, or format epoch values. Parse failures are caught, and most methods
 * then return an empty string.
 */
package com.talrora.leaderboard.utils

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

object DateUtil {
    val WINNING_DATE_FORMAT = "dd/MM/yyyy"

    /**
     * Unit sizes for getTimeAgo's thresholds; DAY_MILLIS is 86,400,000, which still fits in an
     * Int.
     */
    private var SECOND_MILLIS = 1000
    private var MINUTE_MILLIS = 60 * SECOND_MILLIS
    private var HOUR_MILLIS = 60 * MINUTE_MILLIS
    private var DAY_MILLIS = 24 * HOUR_MILLIS

    /**
     * Parses as UTC, then switches the same formatter to the device zone before formatting, so the
     * output is local wall-clock time in the same pattern.
     */
    private fun getSystemDateFromUTC(utcDateString: String): String {
        AppLogger.e(AppGlobal.tag, "utcDateString: $utcDateString")
        return try {
            val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
            sdf.timeZone = TimeZone.getTimeZone("UTC")
            val date = sdf.parse(utcDateString)
            sdf.timeZone = TimeZone.getDefault()
            sdf.format(date)
        } catch (e: Exception) {
            e.printStackTrace()
            ""
        }
    }

    /**
     * Formats the current instant as a UTC string in the pattern the parsing helpers here expect.
     */
    fun getUTCDateTime(): String {
        val calendar = Calendar.getInstance()
        val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        sdf.timeZone = TimeZone.getTimeZone("UTC")
        return sdf.format(calendar.time)
    }

    // Converts a UTC timestamp to local time in the given format
    fun getTimeFromUTC(dateStr: String, format: String): String {
        try {
            val formatter = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH)
            formatter.timeZone = TimeZone.getTimeZone("UTC")
            val value = formatter.parse(dateStr)
            val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH)
            sdf.timeZone = TimeZone.getDefault()
            // getLocalTime parses this local string again in the default zone, so it becomes the
            // same instant in the caller's format; a UTC time of 10:00:00 on a UTC+2 device yields
            // 12:00 for format HH:mm.
            val parser = sdf.format(value)
            return getLocalTime(parser, format)

        } catch (e: Exception) {
            AppLogger.e("Tag", "Error=>" + e.message)
        }
        return ""
    }

    private fun getLocalTime(date: String, convertedDateFormat: String): String {
        return try {
            if (date.isEmpty()) return ""
            val format1 = "yyyy-MM-dd HH:mm:ss"
            var d1: Date? = null

            d1 = SimpleDateFormat(format1).parse(date)
            val df = SimpleDateFormat(convertedDateFormat)
            df.format(d1)
        } catch (e: Exception) {
            e.printStackTrace()
            ""
        }


    }

    fun getTime(dateStr: String): String {
        try {
            val formatter = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH)
            formatter.timeZone = TimeZone.getTimeZone("UTC")
            val value = formatter.parse(dateStr)
            val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH)
            sdf.timeZone = TimeZone.getDefault()
            val parser = sdf.format(value)
            // getLocalDate reparses this local string in the default zone, recovering the original
            // instant for getTimeAgo.
            return getLocalDate(parser)

        } catch (e: Exception) {
            AppLogger.e("Tag", "Error=>" + e.message)
        }
        return ""
    }



    /**
     * Parses and reformats in the default zone and locale, so the instant is unchanged; any
     * failure yields an empty string.
     */
    fun getDateInFormat(format: String, date: String): String {
        try {
            val format1 = "yyyy-MM-dd HH:mm:ss"
            var d1: Date? = null

            d1 = SimpleDateFormat(format1).parse(date)
            val df = SimpleDateFormat(format)

            return df.format(d1);
        } catch (e: Exception) {
            return ""
        }
    }

    /**
     * If parsing fails, d1 keeps the current time, so the result is then "just now" rather than
     * empty.
     */
    private fun getLocalDate(date: String): String {
        var d1 = Date()
        try {
            val format1 = "yyyy-MM-dd HH:mm:ss"
            d1 = SimpleDateFormat(format1).parse(date)

        } catch (e: Exception) {
            e.printStackTrace()
        }

        return getTimeAgo(d1.time)
    }

    /**
     * Parses only a time of day, so the result counts from the epoch day in the default zone, e.g.
     * 01:00:00 gives 3,600,000 in a UTC zone; returns null when parsing fails.
     */
    fun getTimeInMills(date: String): Long? {
        var d1: Date? = null
        try {
            val format1 = "HH:mm:ss"
            d1 = SimpleDateFormat(format1).parse(date)

        } catch (e: Exception) {
            e.printStackTrace()
        }

        return d1?.time
    }

    fun getDateTime(lTime: Long): String {
        var time = lTime
        if (time <= 0)
            return ""

        // Values below 10^12 are taken as seconds and scaled to milliseconds, e.g. 1,600,000,000
        // becomes 1,600,000,000,000.
        if (time < 1000000000000L) {
            time *= 1000
        }


        val inputFormat1 = "dd MMM yyyy hh:mm aa"
        val sdf = SimpleDateFormat(inputFormat1)
        return sdf.format(Date(time))


    }

    fun getTimeAgo(lTime: Long): String {
        var time = lTime
        // Same seconds-to-milliseconds rule as getDateTime; future or non-positive times give an
        // empty string.
        if (time < 1000000000000L) {
            time *= 1000
        }

        val now = System.currentTimeMillis()
        if (time > now || time <= 0) {
            return ""
        }

        val diff = now - time
        // Checked in order: a 75-minute gap fails the 50-minute test and lands on "1 hour ago", so
        // every gap of 50 to 89 minutes reads as one hour, while 3 hours gives "3 hours ago" by
        // integer division.
        return when {
            diff < MINUTE_MILLIS -> "just now"
            diff < 2 * MINUTE_MILLIS -> "1 minute ago"

            diff < 50 * MINUTE_MILLIS -> (diff / MINUTE_MILLIS).toString() + " minutes ago"
            diff < 90 * MINUTE_MILLIS -> "1 hour ago"
            diff < 24 * HOUR_MILLIS -> (diff / HOUR_MILLIS).toString() + " hours ago"
            diff < 48 * HOUR_MILLIS -> "yesterday"
            else -> (diff / DAY_MILLIS).toString() + " days ago"

        }
    }



    /**
     * Only ParseException is caught, so an invalid pattern in either format argument throws from
     * the constructors above the try.
     */
    fun formateDateFromstring(inputFormat: String, outputFormat: String, inputDate: String): String {


        var date: Date? = null

        val inputFormat_ = SimpleDateFormat(inputFormat, Locale.getDefault())

        val outputFormat_ = SimpleDateFormat(outputFormat, Locale.getDefault())

        try {
            date = inputFormat_.parse(inputDate)
            return outputFormat_.format(date)
        } catch (e: ParseException) {
            return ""
        }

    }
}
