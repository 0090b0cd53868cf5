/*
 * Pairs an icon string with a title, and data class equality compares both.
 */
package com.fentera.travelclient.common.data

data class TIPS(
    val icon: String,
    val title: String
)
