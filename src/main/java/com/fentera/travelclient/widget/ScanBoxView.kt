/*
 * Custom view that draws a square scan frame with four highlighted corners and a laser image that
 * slides down the frame over and over. Each onDraw moves the laser by 6 pixels and schedules a
 * redraw of the frame area 10 ms later, so the animation keeps itself going while the view is
 * drawn. The laser position is the only state carried from one frame to the next.
 */
package com.fentera.travelclient.widget

import android.content.Context
import android.content.res.Resources
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.drawable.BitmapDrawable
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import com.fentera.travelclient.R

class ScanBoxView @JvmOverloads constructor(context: Context, val attr: AttributeSet) :
    View(context, attr) {

    /**
     * Sizes are converted once using the system display metrics. The frame is fixed at 280dp and
     * sits at the view's top-left corner.
     */
    private val boxSize = dp2px(280f)
    private val cornerLength = dp2px(16f)
    private val cornerWidth = dp2px(2f)

    private val scanRect = Rect(0, 0, boxSize.toInt(), boxSize.toInt())

    private var scanLinePosition = 0

    /**
     * Marks the first frame so the laser starts at the frame top.
     */
    private var firstDraw = true

    private val laserRect = RectF()
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        paint.apply {
            color = Color.parseColor("#4DEFBB24")
            style = Paint.Style.STROKE
        }
        canvas?.drawRect(scanRect, paint)

        paint.apply {
            color = Color.parseColor("#EFBB24")
            style = Paint.Style.FILL
        }
        // 绘制四个拐角
        // 左上角
        canvas?.drawRect(scanRect.left.toFloat(),scanRect.top.toFloat(),scanRect.left.toFloat()+cornerLength, scanRect.top.toFloat()+cornerWidth,  paint)
        canvas?.drawRect(scanRect.left.toFloat(),scanRect.top.toFloat(),scanRect.left.toFloat()+cornerWidth, scanRect.top.toFloat()+cornerLength,  paint)
        // 右上角
        canvas?.drawRect(boxSize - cornerLength, scanRect.top.toFloat(),  boxSize, 0 + cornerWidth, paint)
        canvas?.drawRect(boxSize - cornerWidth, 0f,  boxSize, 0 + cornerLength, paint)
        // 左下角
        canvas?.drawRect(0f, boxSize - cornerWidth, 0 + cornerLength,  boxSize + cornerWidth, paint)
        canvas?.drawRect(0f, boxSize - cornerLength, 0 + cornerWidth, boxSize + cornerWidth, paint)
        // 右下角
        canvas?.drawRect(boxSize - cornerLength, boxSize - cornerWidth, boxSize, boxSize + cornerWidth, paint)
        canvas?.drawRect(boxSize - cornerWidth, boxSize - cornerLength, boxSize, boxSize + cornerWidth, paint)

        if (firstDraw) {
            firstDraw = false
            scanLinePosition = scanRect.top
        }
        // 绘制激光移动效果
        scanLinePosition += 6
        if (scanLinePosition >= scanRect.bottom) {
            scanLinePosition = scanRect.top
        }
        laserRect.left = scanRect.left.toFloat()
        laserRect.right = scanRect.right.toFloat()
        laserRect.top = scanLinePosition.toFloat()
        // The laser bitmap is stretched across the full frame width into an 18-pixel band starting
        // at the current position.
        laserRect.bottom = (scanLinePosition + 18).toFloat()
        val bitmapDrawable = resources.getDrawable(R.drawable.scan_laser) as BitmapDrawable
        canvas!!.drawBitmap(bitmapDrawable.bitmap, null, laserRect, paint)
        // Only the frame rectangle is invalidated, so the rest of the view is not redrawn on each
        // tick.
        postInvalidateDelayed(10L,scanRect.left,scanRect.top,scanRect.right,scanRect.bottom)
    }

    /**
     * 把dp转化成px
     */
    private fun dp2px(dp: Float): Float {
        return TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            dp, Resources.getSystem().displayMetrics)
    }
}
