/*
 * Hands phone numbers to the system dialer.
 */
package com.fentera.baselibrary.bus

import android.content.Context
import android.content.Intent
import android.net.Uri

object ServiceNavigator {

    /** Opens the dialer with the number filled in; the user places the call. */
    fun callPhone(context: Context, phone: String?) {
        // A null phone still builds "tel:null", because string templates print null.
        val intent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:$phone"))
        // NEW_TASK lets a non-activity context start the dialer.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }
}
