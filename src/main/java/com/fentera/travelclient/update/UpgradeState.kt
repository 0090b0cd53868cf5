package com.fentera.travelclient.update

/**
 * 应用升级共享状态,由 AppUpgrader 使用
 */
object UpgradeState {
    /** apk文件MD5 */
    var apkMd5: String = ""

    /** apk下载中 */
    var downloading: Boolean = false

    /** apk文件大小 */
    var apkSize: Long = 0L
}
