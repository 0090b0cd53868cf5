/*
 * Same complaint fields as the details type, except that progress is a String and the images sit
 * in imgUrl.
 */
package com.fentera.travelclient.common.data

data class ComplainRecordData(
    val uuid: String,
    val content: String,
    val progress: String,
    val imgUrl: List<String>,
    val createTime: Long,
    val handleTime: Long,
    val handleResult: String
)
