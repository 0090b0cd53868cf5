/*
 * Process-wide flag that MineFragment checks and clears on resume.
 */
package com.fentera.travelclient.mine.ui.state

object RefreshFlag {
    private var needRefresh = false

    fun isNeedRefresh() = needRefresh
    fun setNeedRefresh(flag: Boolean) {
        needRefresh = flag
    }
}
