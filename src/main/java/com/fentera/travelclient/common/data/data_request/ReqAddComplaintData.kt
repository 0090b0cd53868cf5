/*
 * Mutable complaint request body; the order id and image list may be null.
 */
package com.fentera.travelclient.common.data.data_request

class ReqAddComplaintData(
    var content: String,// 投诉内容
    var orderId: String?,
    var images: List<String>?
)
