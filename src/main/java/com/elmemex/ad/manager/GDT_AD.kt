/*
 * Ad manager subclass of AbsADParent; its overrides, refreshAd and the companion init all have
 * empty bodies, so calling them does nothing.
 */
package com.elmemex.ad.manager

import android.content.Context
import com.elmemex.base.bean.ad.AD

class GDT_AD : AbsADParent() {

    companion object {
        private const val TAG_GDT = "广点通广告"

        fun init(applicationContext: Context) {

        }
    }


    override fun destroy(type: AD.AdType) {

    }

    override fun showAdView(type: AD.AdType) {

    }

    fun refreshAd() {

    }


}
