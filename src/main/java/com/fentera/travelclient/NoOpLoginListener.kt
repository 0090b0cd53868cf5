package com.fentera.travelclient

import com.chuanglan.shanyan_sdk.d.c_2

internal object NoOpLoginListener : c_2 {
    override fun a(code: Int, result: String?) {
    }
}
