/*
 * Immutable value pairing an icon string with a title string.
 */
package com.fentera.travelclient.common.data

data class NOTICE(val icon: String, val title: String)
