/*
 * Loading spinner. onDraw draws a faint full circle and a 90-degree white arc that starts at
 * angle. startAnim runs an endless linear animator that sweeps angle through 360 degrees each
 * second and redraws on every frame. It runs until stopAnim is called.
 */
package com.elmemex.base.widget.loaddialog

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import android.view.animation.LinearInterpolator

/** A spinning ring: a faint full circle with a bright arc that turns while animating. */
class LVCircularRing(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = 6f
    }
    private var angle = 0f
    private var animator: ValueAnimator? = null

    override fun onDraw(canvas: Canvas) {
        // Keeps the ring one stroke width inside the edge; a 100x60 view gives 30-6=24.
        val r = minOf(width, height) / 2f - paint.strokeWidth
        // Alpha 80 of 255 leaves the full circle faint behind the arc.
        paint.color = Color.argb(80, 255, 255, 255)
        canvas.drawCircle(width / 2f, height / 2f, r, paint)
        paint.color = Color.WHITE
        canvas.drawArc(width / 2f - r, height / 2f - r, width / 2f + r, height / 2f + r, angle, 90f, false, paint)
    }

    fun startAnim() {
        // Cancels any running animator first, so repeated starts never stack.
        stopAnim()
        animator = ValueAnimator.ofFloat(0f, 360f).apply {
            duration = 1000
            repeatCount = ValueAnimator.INFINITE
            interpolator = LinearInterpolator()
            addUpdateListener {
                angle = it.animatedValue as Float
                invalidate()
            }
            start()
        }
    }

    fun stopAnim() {
        animator?.cancel()
        // Dropping the reference lets a later startAnim build a fresh animator.
        animator = null
    }
}
