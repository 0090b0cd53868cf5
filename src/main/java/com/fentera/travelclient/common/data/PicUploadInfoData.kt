/*
 * Holds six string values describing an upload target; expireTime stays as text and is never
 * parsed here.
 */
package com.fentera.travelclient.common.data

data class PicUploadInfoData(
        val accessId: String,
        val expireTime: String,
        val host: String,
        val path: String,
        val policy: String,
        val signature: String
)
