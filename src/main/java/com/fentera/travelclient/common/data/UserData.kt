/*
 * Bundles a user with campus links, coupon count and VIP info; only the list and VIP value are
 * non-null.
 */
package com.fentera.travelclient.common.data

data class UserData(
    val userDO: UserDO?,
    val campusDO: CampusDO?,
    val campusUserDO: CampusUserDO?,
    val couponNum: Int?,
    val campusUserList: List<CampusUserDO>,
    val appUserVipVO: AppUserVipVO,
)
