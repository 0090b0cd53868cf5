/*
 * Generic wrapper pairing any payload T with its Int page and pageSize.
 */
package com.fentera.travelclient.common.data

data class PageData<T>(

    val page: Int,
    val pageSize: Int,
    val data: T
)
