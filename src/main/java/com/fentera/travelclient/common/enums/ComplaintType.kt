/*
 * Names three complaint categories, and no codes are attached to them.
 */
package com.fentera.travelclient.common.enums

enum class ComplaintType {
    AUTH, FAILURE_REPORTING, COMPLAINT
}
