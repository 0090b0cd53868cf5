/*
 * Holds one cached fence row stored through LitePal: its ids, bike type, modify time, type and
 * center point.
 */
package com.fentera.travelclient.common.database.local_data

import org.litepal.crud.LitePalSupport

//电子围栏实体类
class LocalFenceData() : LitePalSupport(){
    var fenceId : String? = ""
        get() = field                           //围栏id
    var campusId : String? = ""                 //校区id
    var bikeType : String? = ""                 //车辆类型
    /**
     * updateFence rewrites this field together with type.
     */
    var modifyTime : Long? = 0                  //修改时间

    var type : Int? = -1                        //围栏类型

    //中心点位置
    var centerLat : Double? = 0.0               //中心点纬度
    var centerLng : Double? = 0.0               //中心点经度
}
