package com.fentera.baselibrary.bus

import android.content.Context
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat

object PermissionUtils {
    @JvmField val instance = this

    /**
     * Returns true for an empty array. The loop does not stop at the first denial, but the result
     * is the same.
     */
    fun hasAllPermissions(mContexts: Context, mPermissions: Array<String>): Boolean {
        var hasAllPermission = true
        for (permission in mPermissions) {
            if (isPermissionDenied(mContexts, permission)) {
                hasAllPermission = false
            }
        }
        return hasAllPermission
    }

    fun isPermissionDenied(mContexts: Context, permission: String): Boolean {
        // Any result other than PERMISSION_DENIED counts as the permission being held.
        return ContextCompat.checkSelfPermission(mContexts, permission) == PackageManager.PERMISSION_DENIED
    }
}
