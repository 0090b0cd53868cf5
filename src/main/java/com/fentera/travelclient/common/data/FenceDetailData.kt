/*
 * Holds fence details whose fields all default to null, so it can be constructed without
 * arguments.
 */
package com.fentera.travelclient.common.data

data class FenceDetailData(
    var uuid:String? = null,
    var modifyTime:Long? = null,
    var lat:Double? = null,
    var lng:Double? = null,
    var type:Int? = null,
    var list:List<Array<Double>>? = null
)
