/*
 * Pairs an identification step number with an optional deposit amount that defaults to null.
 */
package com.fentera.travelclient.common.data

class IdentificationStepData(
    val step: Int,
    val deposit: Double? = null
)
