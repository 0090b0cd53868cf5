package com.fentera.travelclient.common.data

import java.io.Serializable
import java.math.BigDecimal

/**
 * Serializable, so every field type must also be serializable. BigDecimal keeps money amounts
 * exact. startTime is the only nullable field.
 */
data class MyTripData(
    val bikeCode: String,      //自行车编号
    val bikeTypeName: String,  //车型
    val couponCost: BigDecimal, //优惠券
    val mileage: Double,       //距离[单位：km]
    val pay: Boolean,          //是否已支付
    val payCost: BigDecimal,   //支付金额
    val returnTime: Long,      //归还时间
    val startTime: Long?,      //开始时间
    val totalCost: BigDecimal, //总费用
    val uuid: String           // 结束行程代码
) : Serializable
