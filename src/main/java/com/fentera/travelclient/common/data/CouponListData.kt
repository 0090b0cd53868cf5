/*
 * Wraps a coupon list; as a plain class it gets no generated equals, hashCode or toString.
 */
package com.fentera.travelclient.common.data

class CouponListData(
    val list: List<CouponData>
)
