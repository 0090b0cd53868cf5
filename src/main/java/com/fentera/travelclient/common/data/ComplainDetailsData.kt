/*
 * Immutable record of one complaint's full details, including its image URLs and handling result.
 */
package com.fentera.travelclient.common.data

data class ComplainDetailsData(
    val uuid: String,
    val content: String,
    val progress: Boolean,
    val imgUrls: List<String>,
    val createTime: Long,
    val handleTime: Long,
    val handleResult: String
)
