/*
 * Immutable pair of title and icon strings with value-based equality.
 */
package com.fentera.travelclient.common.data

data class AppVipData(
	val title: String, val icon: String
)
