package com.elmemex.ad.manager

import android.content.Context

/**
 * Stand-in for the TouTiao ad SDK's set-up. The ad network is an outside ad service that is not
 * linked into this build, so, like GDT_AD.init, this sets up nothing.
 */
object TTAdManagerHolder {
    fun init(context: Context) {
    }
}
