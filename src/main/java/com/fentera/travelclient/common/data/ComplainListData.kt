/*
 * Immutable complaint summary holding only its id, text, creation time and a Boolean progress
 * flag.
 */
package com.fentera.travelclient.common.data

data class ComplainListData(
  val uuid: String,
    val content: String,
    val createTime: Long,
    val progress: Boolean,
)
