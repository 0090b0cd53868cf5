/*
 * Click listener that does nothing, for views needing one.
 */
package com.fentera.travelclient.home.ui

import android.view.View

internal object EmptyClickListener : View.OnClickListener {
    override fun onClick(v: View?) = Unit
}
