/*
 * Draws a white ring and, when shown, a sine-edged fill clipped to that ring so it reads as water
 * at a level. Callers pass the visibility, the phase shift, the fill level and the amplitude as
 * ratios. Each setter stores its value and calls invalidate, so onDraw reruns with the new state.
 * onDraw rebuilds the single reused path on every pass.
 */
package com.elmemex.cleaning.view.wave

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.View
import kotlin.math.PI
import kotlin.math.sin

/** Water in a circle: a sine wave at a level, shifted and with an amplitude set by the caller. */
class WaveView(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.parseColor("#800FC7DC") }
    private val border = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = 4f
        color = Color.WHITE
    }
    private val path = Path()
    private var showWave = false
    private var shift = 0f
    /**
     * Fraction of the height filled from the bottom; 0.5 puts the wave's midline at half height.
     */
    private var level = 0.5f
    /**
     * Fraction of the height: on a 200 px view, 0.05 swings the surface 10 px above and below the
     * midline.
     */
    private var amplitude = 0.05f

    fun setShowWave(show: Boolean) {
        showWave = show
        invalidate()
    }

    fun setWaveShiftRatio(ratio: Float) {
        shift = ratio
        invalidate()
    }

    fun setWaterLevelRatio(ratio: Float) {
        level = ratio
        invalidate()
    }

    fun setAmplitudeRatio(ratio: Float) {
        amplitude = ratio
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        val w = width.toFloat()
        val h = height.toFloat()
        // The radius is inset by 2, half the 4 px stroke, so the whole ring stays inside the view.
        canvas.drawCircle(w / 2, h / 2, minOf(w, h) / 2 - 2, border)
        // A zero width would divide by zero in x / w below.
        if (!showWave || w == 0f) return
        path.reset()
        path.moveTo(0f, h)
        // Samples every 4 px. The last sample can fall short of width, and the lineTo(w, h) after
        // the loop closes that gap.
        for (x in 0..width step 4) {
            // Screen y grows downward, so the base is h * (1 - level). With h = 200, level 0.5,
            // amplitude 0.05, shift 0 and x / w = 0.25: y = 100 + 10 * sin(π/2) = 110. A shift of
            // 1 is one full period.
            path.lineTo(x.toFloat(), h * (1 - level) + h * amplitude * sin(2 * PI * (x / w + shift)).toFloat())
        }
        path.lineTo(w, h)
        path.close()
        // save and restore keep the circular clip from reaching anything drawn later on this
        // canvas.
        canvas.save()
        // The clip uses the full radius, so the water reaches the middle of the ring's stroke.
        val clip = Path().apply { addCircle(w / 2, h / 2, minOf(w, h) / 2, Path.Direction.CW) }
        canvas.clipPath(clip)
        canvas.drawPath(path, paint)
        canvas.restore()
    }
}
