package com.fentera.travelclient.common.data

// 当前进行中的行程订单信息
data class UserCurrentOrderData(
    val bikeDTO: BikeDTO,
    val orderDTO: OrderDTO,
    // 已经计费的时间
    val orderTime: Int,
)
