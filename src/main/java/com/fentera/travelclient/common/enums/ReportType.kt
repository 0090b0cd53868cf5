package com.fentera.travelclient.common.enums

/**
 * ordinal() follows declaration order, so inserting or reordering values shifts it.
 */
enum class ReportType {

    MEMBER_REPORT,//团队举报

    USER_COMPLAIN,//用户投诉

    USER_REPORT,//用户反馈

    NOTICE,//公告
}
