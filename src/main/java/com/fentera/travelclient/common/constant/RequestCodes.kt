/*
 * Each value from 100 to 105 is distinct, so results of different screens never share a code.
 */
package com.fentera.travelclient.common.constant

/**
 * Request codes of startActivityForResult; screens also use 1, 17, 257 and 258 directly, so
 * these stay clear of them.
 */
object RequestCodes {
    const val SELECT_PIC = 100
    const val pickPicture = 101
    const val pickImageCode = 102
    const val scanCode = 103
    const val bikeScanCode = 104
    const val selectPreferentialWayCode = 105
}
