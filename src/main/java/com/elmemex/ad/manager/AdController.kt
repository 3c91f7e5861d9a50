package com.elmemex.ad.manager

import android.app.Activity
import android.widget.FrameLayout
import com.elmemex.ad.SplashActivity
import com.elmemex.ad.SplashActivityAD
import com.elmemex.base.BaseConstant
import com.elmemex.base.bean.ad.AD
import com.elmemex.base.bean.ad.TypeBean
import com.elmemex.base.util.GsonUtils
import com.elmemex.base.util.SPUtil
import com.elmemex.base.widget.loaddialog.LoadingDialog

/**
 * Shows an ad slot: every ad type that the slot's stored configuration (the JSON kept under the
 * slot's name) enables, through the network it names.
 */
class AdController private constructor(private val builder: Builder) {
    private val shown = ArrayList<Pair<AbsADParent, AD.AdType>>()

    fun show() {
        val loading = if (builder.loading) LoadingDialog(builder.activity).also { it.show() } else null
        val config = SPUtil.getInstance().getString(builder.type)
            ?.let { GsonUtils.parseObject(it, TypeBean::class.java) }
        config?.types()?.forEach { (type, status) ->
            if (status?.status == true) {
                val parent = if (status.platform == "gdt") GDT_AD() else TT_AD()
                parent.container = if (type == AD.AdType.BANNER) builder.bannerContainer else builder.container
                parent.showAdView(type)
                shown += parent to type
            }
        }
        loading?.dismiss()
        // A splash screen goes on as soon as no ad fills it; the splash hands over once it has
        // started, so that its start still counts as a cold start.
        if ((builder.container?.childCount ?: 0) == 0) {
            when (val activity = builder.activity) {
                is SplashActivity -> BaseConstant.mainHandler.post { activity.checkIn() }
                is SplashActivityAD -> activity.finish()
            }
        }
    }

    fun destroy() {
        shown.forEach { (parent, type) -> parent.destroy(type) }
        shown.clear()
    }

    class Builder(val activity: Activity, val type: String) {
        var container: FrameLayout? = null
        var bannerContainer: FrameLayout? = null
        var loading = false

        fun setContainer(container: FrameLayout?) = apply { this.container = container }

        fun setBannerContainer(container: FrameLayout?) = apply { bannerContainer = container }

        fun setLoading(loading: Boolean) = apply { this.loading = loading }

        fun create() = AdController(this)
    }
}
