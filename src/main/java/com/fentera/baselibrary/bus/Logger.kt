package com.fentera.baselibrary.bus

object Logger {
    @JvmField val instance = this

    /**
     * All three log methods check enabled first, and nothing reaches the orhanobut Logger while it is false.
     */
    private var enabled = false

    fun logDebug(msg: String) {
        if (enabled) {
            com.orhanobut.logger.Logger.d(msg)
        }
    }

    @JvmStatic
    fun logInfo(msg: String) {
        if (enabled) {
            com.orhanobut.logger.Logger.i(msg)
        }
    }

    fun logError(msg: String) {
        if (enabled) {
            com.orhanobut.logger.Logger.e(msg)
        }
    }
}
