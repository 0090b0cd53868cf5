/*
 * Receives each permission result from the pre-request in BaseActivity, and a denied permission
 * leads to no further action.
 */
package com.fentera.travelclient.common.base

import com.tbruyelle.rxpermissions2.Permission
import io.reactivex.functions.Consumer

/**
 * @note: （权限预请求）申请权限返回处理，无需其它操作
 */
object PermissionResultHandler : Consumer<Permission> {
	override fun accept(result: Permission) {
		if (!result.granted) {
			var name = result.name
		}
	}
}
