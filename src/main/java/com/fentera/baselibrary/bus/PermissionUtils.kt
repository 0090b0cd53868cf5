/*
 * Checks runtime permissions through ContextCompat.
 */
package com.fentera.baselibrary.bus

import android.content.Context
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat

object PermissionUtils {
    @JvmField val instance = this

    fun hasAllPermissions(context: Context, permissions: Array<String>): Boolean {
        var hasAllPermission = true
        // Checks every permission without stopping early; an empty array returns true.
        for (permission in permissions) {
            if (isPermissionDenied(context, permission)) {
                hasAllPermission = false
            }
        }
        return hasAllPermission
    }

    fun isPermissionDenied(context: Context, permission: String): Boolean {
        // Compares with PERMISSION_DENIED, so any result other than that counts as granted.
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_DENIED
    }
}
