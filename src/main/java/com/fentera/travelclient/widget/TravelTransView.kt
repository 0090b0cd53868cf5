/*
 * View whose whole touch dispatch can be replaced by a function the caller supplies.
 */
package com.fentera.travelclient.widget

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

class TravelTransView constructor(context: Context, attributeSet: AttributeSet) :
    View(context, attributeSet) {

    private var touchEventListener : ((MotionEvent) -> Boolean)? = null

    override fun dispatchTouchEvent(event: MotionEvent): Boolean {
        touchEventListener?.let {
            // Once a listener is set, its result becomes the dispatch result for every event, and
            // the view's normal dispatch, including onTouchEvent, is skipped.
            return it.invoke(event)
        }
        return super.dispatchTouchEvent(event)
    }

    fun setTouchEventListener(listener: (MotionEvent) -> Boolean) {
        touchEventListener = listener
    }
}
