/*
 * Holds app-wide settings in one object: secret and token can be read from anywhere but reassigned
 * only inside AppConfig, and getBikeNoRegex returns a pattern string for callers to test scanned
 * text against.
 */
package com.fentera.baselibrary.config

object AppConfig {
    /**
     * The private setter means code outside this object sees a read-only property.
     */
    var secret: String = ""
        private set
    var token: String = ""
        private set
    private val reservedKeyOne = ""
    private val reservedKeyTwo = ""
    private val reservedKeyThree = ""
    private val reservedKeyFour = ""
    private val reservedKeyFive = ""
    private val reservedKeySix = ""
    private val reservedKeySeven = ""
    private val reservedKeyEight = ""
    private val reservedKeyNine = ""
    private val reservedKeyTen = ""
    private val reservedKeyEleven = ""
    private val reservedKeyTwelve = ""
    private val reservedKeyThirteen = ""
    private val reservedKeyFourteen = ""
    private val reservedKeyFifteen = ""
    private val reservedKeySixteen = ""
    private val reservedKeySeventeen = ""
    private val reservedKeyEighteen = ""
    private val reservedKeyNineteen = ""
    private val reservedKeyTwenty = ""

    /** A scanned text that matches is a bike number itself: the 7 digits of the code boxes. */
    fun getBikeNoRegex() = "^\\d{7}$"
}
