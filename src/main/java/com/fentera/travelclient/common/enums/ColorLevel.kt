/*
 * Lists five colour levels, whose names are declared in lowercase.
 */
package com.fentera.travelclient.common.enums

enum class ColorLevel {
    yellow, orange, green, pink, red
}
