/*
 * Pins the money and time formatting in NumberUtils and DateUtils: null and zero read "0", amounts
 * round half up to two places with trailing zeros dropped, and durations read as hours, minutes
 * and seconds.
 */
package com.fentera.baselibrary.bus

import org.junit.Assert.assertEquals
import org.junit.Test
import java.math.BigDecimal
import java.util.Calendar

class NumberAndDateRulesTest {

    @Test
    fun moneyShowsTwoPlacesRoundedHalfUpWithoutTrailingZeros() {
        assertEquals("0", NumberUtils.formatDecimal(null))
        assertEquals("0", NumberUtils.formatDecimal(BigDecimal("0.00")))
        assertEquals("2.35", NumberUtils.formatDecimal(BigDecimal("2.345")))
        assertEquals("2.5", NumberUtils.formatDecimal(BigDecimal("2.50")))
        assertEquals("0", NumberUtils.formatDouble(null))
        // The double 1.005 is stored just below 1.005, yet the expected output is 1.01.
        assertEquals("1.01", NumberUtils.formatDouble(1.005))
        assertEquals("10", NumberUtils.formatDouble(10.0))
        // Plain double subtraction gives 0.19999999999999998 here, and the zero delta demands
        // exactly 0.2.
        assertEquals(0.2, NumberUtils.subtract(0.3, 0.1), 0.0)
    }

    @Test
    fun rideTimesCountdownsAndDates() {
        assertEquals("01:02:03", DateUtils.DurationFormatter.format(3_723_000L))
        // 90,000,000 ms is 25 hours, and the hours do not wrap at 24.
        assertEquals("25:00:00", DateUtils.DurationFormatter.format(90_000_000L))
        // 125,999 ms is 2 min 5.999 s, and the fraction is dropped, not rounded.
        assertEquals("02:05", DateUtils.DurationFormatter.formatCountdown(125_999L))

        val time = Calendar.getInstance().apply { set(2024, Calendar.JANUARY, 5, 8, 30, 0) }.timeInMillis
        assertEquals("2024年01月05日 08:30", DateUtils.format(time, "yyyy年MM月dd日 HH:mm"))
        assertEquals("2024-01-05", DateUtils.format(time, "yyyy-MM-dd"))
        assertEquals("", DateUtils.format(null))
    }
}
