/*
 * A singleton flag any code can set; MainActivity reads and clears it.
 */
package com.fentera.travelclient

object RefreshFlag {
    // 为 true 时 MainActivity 在 onResume 中切回主页
    var needRefresh: Boolean = false
}
