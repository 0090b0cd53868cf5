/*
 * Immutable record; equality uses BigDecimal.equals, so prices 1.0 and 1.00 differ.
 */
package com.fentera.travelclient.common.data

import java.math.BigDecimal

data class AppVipItemVO(
	val days: Int,
	val discountRemark: String,
	val name: String,
	val originalPrice: String,
	val price: BigDecimal,
	val tag: String,
	val vipPricePackage: String
)
