/*
 * Preloads interstitial views and later shows one on its own screen. initAdView reads a slot
 * status JSON and picks GDT when the platform is "gdt", otherwise TouTiao. That network fills a
 * fresh FrameLayout, and the filled container, or null, is queued in adViews and passed to the
 * callback. onCreate takes the oldest queued view, detaches it and shows it under a close button.
 * With nothing queued, only the button shows.
 */
package com.elmemex.ad

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import com.elmemex.ad.manager.GDT_AD
import com.elmemex.ad.manager.TT_AD
import com.elmemex.base.bean.ad.AD
import com.elmemex.base.bean.ad.StatusBean
import com.elmemex.base.util.GsonUtils

/** Shows a preloaded interstitial ad view with a close button. */
class CompleteAdActivity : AppCompatActivity() {
    companion object {
        /** Preloaded interstitial views; null where the network gave none. */
        val adViews = ArrayList<View?>()

        fun initAdView(activity: Activity, adStatusJson: String, call: AdViewCall) {
            val status = GsonUtils.parseObject(adStatusJson, StatusBean::class.java)
            val parent = if (status?.platform == "gdt") GDT_AD() else TT_AD()
            parent.container = FrameLayout(activity)
            parent.showAdView(AD.AdType.INSERT_SCREEN)
            // A container the network left empty counts as no ad, so null is queued and reported.
            val view = parent.container?.takeIf { it.childCount > 0 }
            adViews.add(view)
            call.onAdView(view)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val view = adViews.firstOrNull { it != null }
        // When no view was found this removes one queued null entry instead.
        adViews.remove(view)
        (view?.parent as? ViewGroup)?.removeView(view)
        // A vertical column puts the close button above the ad.
        setContentView(LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            addView(Button(context).apply {
                text = "关闭"
                setOnClickListener { finish() }
            })
            view?.let { addView(it) }
        })
    }
}
