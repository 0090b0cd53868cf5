package com.fentera.travelclient.common.data

/**
 * Every property here is non-null, so callers need no null checks. progress is a Boolean, so it
 * holds only two states.
 */
data class MyMessageDetailData(
    val defaultsReason: String,    //失败原因
    val pic: List<String>,         //工单图片
    val picList: List<String>,     //文件列表
    val createTime: Long,          //创建时间
    val uuid: String,              //唯一identify
    val content: String,           //内容
    val progress: Boolean,         //工单进度
    val imgUrls: List<String>,     //工单图片
    val handleTime: Long,          //处理时间
    val handleResult: String,      //处理结果
)
