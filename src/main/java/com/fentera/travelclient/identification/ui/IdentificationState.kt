/*
 * A flag held by one object for the whole process; agreed starts false until some code sets it.
 */
package com.fentera.travelclient.identification.ui

object IdentificationState {

    var agreed = false

}
