/*
 * Holds one process-wide Boolean, pending, which starts false.
 */
package com.fentera.travelclient.wallet.ui

object WalletPendingFlag {
    @JvmStatic
    var pending: Boolean = false
}
