/*
 * Does decimal subtraction and two-place formatting with BigDecimal.
 */
package com.fentera.baselibrary.bus

import java.math.BigDecimal
import java.math.RoundingMode

object NumberUtils {
    @JvmField val instance = this

    fun subtract(value1: Double, value2: Double): Double {
        // Going through toString keeps the short decimal form: 0.3 minus 0.1 gives 0.2, not
        // 0.19999999999999998.
        val bigDecimal1 = BigDecimal(value1.toString())
        val bigDecimal2 = BigDecimal(value2.toString())
        return bigDecimal1.subtract(bigDecimal2).toDouble()
    }

    fun formatDecimal(decimal: BigDecimal?): String {
        // Both null and zero give "0"; otherwise 2.345 becomes "2.35" and 1.50 becomes "1.5".
        return if (decimal == null || decimal == BigDecimal.ZERO) {
            "0"
        } else {
            decimal.setScale(2, RoundingMode.HALF_UP)   //2位小数，四舍五入
                .stripTrailingZeros()                   //去掉尾部的0
                .toPlainString()
        }
    }

    fun formatDouble(d: Double?): String {
        return if (d == null) {
            "0"
        } else {
            // toString gives "1.005" for 1.005, which rounds to 1.01; the exact binary value would
            // round down to "1".
            BigDecimal(d.toString())
                .setScale(2, RoundingMode.HALF_UP)   //2位小数，四舍五入
                .stripTrailingZeros()  //去掉尾部的0
                .toPlainString()
        }
    }
}
