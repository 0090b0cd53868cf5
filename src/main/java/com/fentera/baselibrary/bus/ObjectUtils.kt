/*
 * Reports whether a value is null, or an empty string, array, collection, map or Android sparse
 * array. Every other type counts as non-empty, and so does any of these types that holds elements.
 */
package com.fentera.baselibrary.bus

import android.os.Build
import android.util.SparseArray
import android.util.SparseBooleanArray
import android.util.SparseIntArray
import android.util.SparseLongArray

object ObjectUtils {
    @JvmField val instance = this

    fun isEmpty(obj: Any?): Boolean {
        if (obj == null) {
            return true
        }
        if (obj is String && obj.isEmpty()) {
            return true
        }
        // Reflection reads the length of any array type, including primitive ones such as
        // IntArray.
        if (obj.javaClass.isArray && java.lang.reflect.Array.getLength(obj) == 0) {
            return true
        }
        if (obj is Collection<*> && obj.isEmpty()) {
            return true
        }
        if (obj is Map<*, *> && obj.isEmpty()) {
            return true
        }
        if (obj is SparseArray<*> && obj.size() == 0) {
            return true
        }
        if (obj is SparseBooleanArray && obj.size() == 0) {
            return true
        }
        if (obj is SparseIntArray && obj.size() == 0) {
            return true
        }
        // SparseLongArray exists only from API 18, which is why the version is checked.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 && obj is SparseLongArray && obj.size() == 0) {
            return true
        }

        return false
    }
}
