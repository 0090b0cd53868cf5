/*
 * A process-wide flag that starts false on every process start. Only setLoginCancelled changes it.
 */
package com.fentera.travelclient

/**
 * Remembers that the user left the login screen without logging in.
 */
object LoginState {
    var cancelled: Boolean = false
        private set

    fun setLoginCancelled(cancelled: Boolean) {
        this.cancelled = cancelled
    }
}
