/*
 * Holds one service question, with its order and type as Ints and createTime as a Long.
 */
package com.fentera.travelclient.common.data

data class ServiceQuestionData(
    val content: String,
    val createTime: Long,
    val questionOrder: Int,
    val questionType: Int,
    val url: String,
    val uuid: String
)
