/*
 * Names the server codes for the three open identification steps, so callers compare with names
 * instead of bare numbers.
 */
package com.fentera.travelclient.identification

/**
 * The step of identification a user has reached; 4 means done. Each open step has the
 * UserErrorCode the server gives for it, so a step can be shown by showAlertDialog as its code.
 */
object IdentificationStep {
    const val SELECT_CAMPUS = -2002
    const val REAL_NAME = -2000
    const val DEPOSIT = -2001
}
