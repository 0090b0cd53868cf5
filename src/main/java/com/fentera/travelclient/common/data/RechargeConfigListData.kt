/*
 * Groups the recharge options with a nullable remark and an anyAmount flag.
 */
package com.fentera.travelclient.common.data

data class RechargeConfigListData(
    val rechargeConfig: List<RechargeConfigData>,
    val remark: String?,
    val anyAmount: Boolean,
)
