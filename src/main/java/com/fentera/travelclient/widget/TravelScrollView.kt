/*
 * NestedScrollView whose touch interception can be vetoed by a predicate the caller supplies.
 */
package com.fentera.travelclient.widget

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.core.widget.NestedScrollView

class TravelScrollView constructor(context: Context, attributeSet: AttributeSet) :
    NestedScrollView(context, attributeSet) {

    private var touchEventListener : ((MotionEvent) -> Boolean)? = null

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        touchEventListener?.let {
            // When the predicate returns true, the scroll view does not intercept and the event
            // goes on to its child. Otherwise normal NestedScrollView interception applies.
            if (it.invoke(ev)) {
                return false
            }
        }
        return super.onInterceptTouchEvent(ev)
    }

    fun setTouchEventListener(listener: (MotionEvent) -> Boolean) {
        touchEventListener = listener
    }

}
