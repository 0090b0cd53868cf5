/*
 * Holds a bike type's uuid, title, alias, deletion flag and Long timestamps.
 */
package com.fentera.travelclient.common.data

data class BikeTypeDO(
    val alias: String,
    val createTime: Long,
    val deleted: Boolean,
    val modifyTime: Long,
    val title: String,
    val uuid: String
)
