package com.fentera.travelclient.common.base

import io.reactivex.functions.Consumer

/**
 * @note: （权限预请求）申请权限返回处理，无需其它操作
 */
object PermissionResultHandler : Consumer<com.e.a.a_2> {
	/**
	 * A denied result triggers no further handling.
	 */
	override fun accept(result: com.e.a.a_2) {
		if (!result.b) {
			var name = result.c
		}
	}
}
