/*
 * Ignores the phone-info prefetch result that OneKeyInitListener requests after a successful init.
 */
package com.fentera.travelclient

import com.chuanglan.shanyan_sdk.listener.GetPhoneInfoListener

internal object NoOpLoginListener : GetPhoneInfoListener {
    override fun getPhoneInfoStatus(code: Int, result: String?) {
    }
}
