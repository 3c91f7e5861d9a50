/*
 * Draws a light grey full circle and, over it, an arc that starts at the top and sweeps progress
 * times 360 degrees clockwise. setProgress clamps the fraction and posts a redraw.
 */
package com.elmemex.cleaning.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

/** A ring that fills clockwise with the progress. */
class CircularProgress(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = 8f
    }
    @Volatile
    private var progress = 0f

    /** A fraction 0..1; safe to call off the main thread. */
    fun setProgress(progress: Float) {
        this.progress = progress.coerceIn(0f, 1f)
        postInvalidate()
    }

    override fun onDraw(canvas: Canvas) {
        // The radius leaves one stroke width inside the shorter side: a 200×100 view gives 50 - 8
        // = 42.
        val r = minOf(width, height) / 2f - paint.strokeWidth
        paint.color = Color.LTGRAY
        canvas.drawCircle(width / 2f, height / 2f, r, paint)
        paint.color = Color.parseColor("#1976D2")
        canvas.drawArc(width / 2f - r, height / 2f - r, width / 2f + r, height / 2f + r, -90f, progress * 360, false, paint)
    }
}
