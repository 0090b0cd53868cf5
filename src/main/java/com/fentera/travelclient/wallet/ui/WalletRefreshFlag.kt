package com.fentera.travelclient.wallet.ui

// When set, WalletActivity reloads its data on resume and RideCardListActivity closes.
object WalletRefreshFlag {
    @JvmStatic
    var refreshNeeded: Boolean = false
}
