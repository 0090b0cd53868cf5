/*
 * Immutable list item; all four fields are non-null, and timestamp is a Long.
 */
package com.fentera.travelclient.common.data

data class OrderRecordItemData(
    val desc: String,
    val largeData: String,
    val name: String,
    val timestamp: Long,
)
