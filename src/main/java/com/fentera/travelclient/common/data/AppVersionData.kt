/*
 * Immutable value holding release fields; data-class equality compares all fourteen properties,
 * including both the numeric version and versionStr.
 */
package com.fentera.travelclient.common.data

data class AppVersionData(
	val clientType: Int,
	val content: String,
	val createTime: Long,
	val dataMd5: String,
	val dataSize: Long,
	val deleted: Boolean,
	val downloadTimes: Int,
	val downloadUrl: String,
	val force: Boolean,
	val modifyTime: Long,
	val updateRange: String,
	val uuid: String,
	val version: Int,
	val versionStr: String
)
