/*
 * Matches BikeTypeDO's fields but with Date timestamps, adding an order flag, moneyRule and two
 * icons.
 */
package com.fentera.travelclient.common.data

import java.util.Date

data class BikeTypeData(
    val uuid: String,
    val title: String,
    val alias: String,
    val createTime: Date,
    val deleted: Boolean,
    val modifyTime: Date,
    val order: Boolean,
    val moneyRule: String,
    val icon1: String,
    val icon2: String
)
