/*
 * Immutable pair of a title and a Long end time.
 */
package com.fentera.travelclient.common.data

data class AppUserVipVO(
	val title: String, val endTime: Long
)
