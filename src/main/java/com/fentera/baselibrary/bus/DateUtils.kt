/*
 * Turns epoch milliseconds into display strings: calendar patterns go through SimpleDateFormat,
 * elapsed durations through plain arithmetic.
 */
package com.fentera.baselibrary.bus

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Times are epoch milliseconds in the device's time zone.
 */
object DateUtils {

    fun now(): Long = System.currentTimeMillis()

    /** A null time gives "". */
    fun format(time: Long?, pattern: String = "yyyy-MM-dd HH:mm"): String =
        if (time == null) "" else SimpleDateFormat(pattern, Locale.getDefault()).format(Date(time))

    /** A stamp for file names, to the millisecond. */
    fun formatCurrentTime(): String = format(now(), "yyyyMMddHHmmssSSS")

    object DurationFormatter {

        /** A ride time as HH:mm:ss; hours go past 24 and a negative duration counts as 0. */
        fun format(duration: Long): String {
            // Only whole seconds count. For example, 3,725,999 ms gives 3725 s, shown as 01:02:05.
            val seconds = duration.coerceAtLeast(0) / 1000
            // Locale.US keeps the digits Latin whatever the device language.
            return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60)
        }

        /** A countdown as mm:ss. */
        fun formatCountdown(remaining: Long): String {
            val seconds = remaining.coerceAtLeast(0) / 1000
            // Minutes do not wrap at 60, so 3,725,000 ms shows as 62:05.
            return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60)
        }
    }
}
