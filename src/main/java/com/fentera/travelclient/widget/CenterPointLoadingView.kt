/*
 * Custom view that paints a static loading marker: a black disc with a white, gradient-shaded
 * 290-degree arc inside it. Every size comes from the smaller half of the view's width and height,
 * so the drawing fits a square anchored at the top-left corner.
 */
package com.fentera.travelclient.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Shader
import android.util.AttributeSet
import android.view.View
import kotlin.math.min

class CenterPointLoadingView @JvmOverloads constructor(context: Context, attr: AttributeSet) :
    View(context, attr) {

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        // The centre is (radius, radius), so in a 100x60 view the radius is 30 and the disc fills
        // the left 60x60 square.
        val radius = min(width / 2f, height / 2f)

        val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            style = Paint.Style.FILL
            color = Color.BLACK
        }
        canvas?.drawCircle(radius, radius, radius, paint)

        val ovalRect = RectF()
        val progressPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            val strokeWidth = radius / 7
            style = Paint.Style.STROKE
            strokeCap = Paint.Cap.ROUND
            setStrokeWidth(strokeWidth)
            color = Color.WHITE
            // The arc is inset by twice its stroke width. For radius 35 the stroke is 5, the
            // padding is 10, and the oval spans 10 to 60 on both axes.
            val padding = 2 * strokeWidth
            shader = LinearGradient(
                0f + padding, 0f + padding, radius * 2 - padding, radius * 2 - padding,
                Color.parseColor("#FFFFFF"),
                Color.parseColor("#1AFFFFFF"),
                Shader.TileMode.REPEAT
            )
            ovalRect.set(0f + padding, 0f + padding, radius * 2 - padding, radius * 2 - padding)
        }
        // The arc starts at 0 degrees (the 3 o'clock position) and sweeps 290 degrees clockwise,
        // leaving a gap before it closes.
        canvas?.drawArc(ovalRect, 0f, 290f, false, progressPaint)
    }
}
