package com.fentera.travelclient.common.data

import java.math.BigDecimal

/**
 * @desc 行程订单信息
 */

data class OrderDTO(
    val bike: String,//车辆编号
    val bikeType: String,//车辆类型
    val campus: String,//校区
    val cyclingCost: BigDecimal,//骑行费用
    val durationTime: Long,//骑行时长
    val returnTime: Long,//归还时间
    val startTime: Long,//开始用车时间
    val totalCost: Double,//总花费
    val user: String,//用户编号
    val uuid: String,//订单uuid
    val wxOrderStatus: Int,//用车状态
)
