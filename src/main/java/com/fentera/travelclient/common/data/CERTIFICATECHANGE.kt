/*
 * Pairs an icon string with a title; being a data class, two instances are equal when both fields
 * match.
 */
package com.fentera.travelclient.common.data

data class CERTIFICATECHANGE(
    val icon: String,
    val title: String
)
