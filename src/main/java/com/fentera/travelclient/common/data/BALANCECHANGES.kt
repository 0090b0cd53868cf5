/*
 * Immutable pair of icon and title with value-based equality and copy.
 */
package com.fentera.travelclient.common.data

data class BALANCECHANGES(
	val icon: String, val title: String
)
