package com.fentera.baselibrary.bus

import java.util.regex.Pattern

/**
 * Regex checks on text. Null input never matches.
 */
object PhoneUtils {

    /** A mainland mobile number: 11 digits starting 13 to 19. */
    private const val PHONE_REGEX = "^1[3-9]\\d{9}$"

    fun isMatch(regex: String, input: CharSequence?): Boolean =
        input != null && Pattern.matches(regex, input)

    fun isPhoneNumber(input: CharSequence?): Boolean = isMatch(PHONE_REGEX, input)
}
