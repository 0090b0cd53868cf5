/*
 * The codes run 0 to 8 in declaration order, so code equals ordinal. Renaming a constant breaks
 * matching against the type names that checkBikePosition returns.
 */
package com.fentera.travelclient.common.enums

/**
 * Fence kinds: code is the type number the server sends with a fence, color the map fill
 * ("#AARRGGBB"); name is the type checkBikePosition answers with.
 */
enum class FenceType(val code: Int, val color: String) {
    defaultFence(0, "#332D8CF0"),
    operation(1, "#FF2D8CF0"),
    operation_full(2, "#1A2D8CF0"),
    normal_return(3, "#4D2DB84C"),
    good_return(4, "#4DFF9800"),
    bad_return(5, "#4DE53935"),
    base_return(6, "#4D9E9E9E"),
    not_stop(7, "#66795548"),
    no_passing(8, "#66212121")
}
