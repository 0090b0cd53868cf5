/*
 * Groups a class string, header entries, item entries and content text.
 */
package com.fentera.travelclient.common.data

data class VipDetailsData(
    val vipClass: String,
    val vipHeader: List<AppVipData>,
    val vipData: List<AppVipItemVO>,
    val content: String
)
