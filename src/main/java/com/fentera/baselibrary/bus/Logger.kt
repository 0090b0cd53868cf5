package com.fentera.baselibrary.bus

object Logger {

    /**
     * All three log methods check enabled first, and nothing reaches com.c.a.f while it is false.
     */
    private var enabled = false

    fun logDebug(msg: String) {
        if (enabled) {
            com.c.a.f.a(msg)
        }
    }

    @JvmStatic
    fun logInfo(msg: String) {
        if (enabled) {
            com.c.a.f.b(msg)
        }
    }

    fun logError(msg: String) {
        if (enabled) {
            com.c.a.f.c(msg)
        }
    }
}
