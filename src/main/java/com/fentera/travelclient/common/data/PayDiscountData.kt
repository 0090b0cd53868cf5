/*
 * Serializable discount holder; not a data class, and all three fields are nullable.
 */
package com.fentera.travelclient.common.data

import java.io.Serializable
import java.math.BigDecimal

class PayDiscountData(
    val discountType: String?,
    val discountId: String?,
    val discountAmount: BigDecimal?,
) : Serializable
