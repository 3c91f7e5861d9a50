/*
 * start turns the wave on and plays three ObjectAnimators together on WaveView's waveShiftRatio,
 * waterLevelRatio and amplitudeRatio. The shift and amplitude animators repeat without end, so the
 * set runs until cancel stops it and drops it.
 */
package com.elmemex.cleaning.view.wave

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.view.animation.LinearInterpolator

/** Runs a WaveView: the wave shifts without end, the water rises, the amplitude swings. */
class WaveHelper(private val waveView: WaveView) {
    private var set: AnimatorSet? = null

    fun start() {
        waveView.setShowWave(true)
        // ObjectAnimator finds setters by property name at runtime, so renaming WaveView's setters
        // breaks the animation without a compile error.
        val shift = ObjectAnimator.ofFloat(waveView, "waveShiftRatio", 0f, 1f).apply {
            repeatCount = ValueAnimator.INFINITE
            duration = 1000
            interpolator = LinearInterpolator()
        }
        val level = ObjectAnimator.ofFloat(waveView, "waterLevelRatio", 0f, 0.6f).apply { duration = 5000 }
        val amplitude = ObjectAnimator.ofFloat(waveView, "amplitudeRatio", 0.02f, 0.06f).apply {
            repeatCount = ValueAnimator.INFINITE
            repeatMode = ValueAnimator.REVERSE
            duration = 3000
        }
        set = AnimatorSet().apply {
            playTogether(listOf<Animator>(shift, level, amplitude))
            start()
        }
    }

    fun cancel() {
        set?.cancel()
        set = null
    }
}
