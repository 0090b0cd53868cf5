/*
 * Setting needRefresh makes the membership screen reload user data on resume.
 */
package com.fentera.travelclient.mine.ui

object VipFlags {
    @JvmField
    var needRefresh: Boolean = false
}
