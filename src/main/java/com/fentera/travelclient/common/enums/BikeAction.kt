package com.fentera.travelclient.common.enums

/**
 * ordinal() follows declaration order, so reordering changes any stored or compared ordinal.
 */
enum class BikeAction {
    //开锁
    UNLOCK,

    //锁车
    LOCK,

    RETURN,

    //鸣笛
    FIND
}
