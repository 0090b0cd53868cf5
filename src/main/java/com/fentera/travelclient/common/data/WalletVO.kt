/*
 * Holds one voucher's display fields and its discount amount as immutable values.
 */
package com.fentera.travelclient.common.data

import java.math.BigDecimal

/**
 * BigDecimal equality counts scale, so amounts 1.0 and 1.00 make unequal records.
 */
data class WalletVO(
    /**
     * 代金券uuid
     */
    val uuid: String,

    /**
     * 车辆类型
     */
    val bikeTypeName: String,

    /**
     * 标题
     */
    val title: String,

    /**
     * 有效期天
     */
    val remainDay: String,

    /**
     * 是否可使用
     */
    val have: Boolean,

    /**
     * 条件
     */
    val description: List<String>,

    /**
     * 减免金额
     */
    val discountAmount: BigDecimal
)
