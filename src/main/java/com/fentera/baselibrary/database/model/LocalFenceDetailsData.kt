/*
 * A LitePal table row: fields map to columns, and rows are saved through LitePalSupport.
 */
package com.fentera.baselibrary.database.model

import org.litepal.crud.LitePalSupport

/**
 * One corner of a fence's outline, in saving order; FenceDatabase finds and deletes a fence's
 * corners by fenceId.
 */
class LocalFenceDetailsData() : LitePalSupport() {
    /**
     * Defaults are empty or zero rather than null.
     */
    var fenceId: String? = ""
    var lat: Double? = 0.0
    var lng: Double? = 0.0
}
