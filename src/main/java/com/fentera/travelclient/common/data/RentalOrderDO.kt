/*
 * Carries one rental order: bike, user and lock references, status codes, costs, and create and
 * modify times as Long values.
 */
package com.fentera.travelclient.common.data

import java.math.BigDecimal

/**
 * Costs are BigDecimal, so amounts keep exact decimal values.
 */
data class RentalOrderDO (
        val uuid:String,
        val appeal:Boolean,
        val bike: String,
        val bikeCampus: String,
        val bikeLock: String,
        val bikeType: String,
        val booking:Int,
        val createTime:Long,
        val cyclingCost: BigDecimal,
        val deleted:Boolean,
        val modifyTime:Long,
        val payStatus:Boolean,
        val status: Int,
        val totalCost: BigDecimal,
        val user: String,
        val userCampus: String,
        val userLock: String)
