/*
 * Carries a nullable id plus a flag for user bike orders.
 */
package com.fentera.travelclient.common.data

data class WXSuccessData(val id: String?, val isUserBikeOrder: Boolean)
