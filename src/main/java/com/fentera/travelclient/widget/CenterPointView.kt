/*
 * Custom view that draws a black disc with a smaller white disc at its centre, sized from the
 * smaller half of the view's width and height and anchored at the top-left corner.
 */
package com.fentera.travelclient.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import kotlin.math.min

class CenterPointView@JvmOverloads constructor(context: Context, attr: AttributeSet) :
    View(context, attr) {

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        val radius = min(width / 2f, height / 2f)

        Paint(Paint.ANTI_ALIAS_FLAG).apply {
            style = Paint.Style.FILL
            color = Color.BLACK
        }.let { canvas?.drawCircle(radius, radius, radius, it) }

        // The inner disc's radius is radius/2.5. For radius 50 it is 20, which leaves a 30-pixel
        // black ring.
        Paint(Paint.ANTI_ALIAS_FLAG).apply {
            style = Paint.Style.FILL
            color = Color.WHITE
        }.let { canvas?.drawCircle(radius, radius, (radius/2.5).toFloat(), it) }
    }
}
