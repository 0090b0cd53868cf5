/*
 * Describes one selectable fault type; isSelected is mutable and defaults to false.
 */
package com.fentera.travelclient.common.data

data class FaultTypeData (val index: Int, val title: String, var isSelected: Boolean = false)
