package com.elmemex.base

import android.app.Application
import com.umeng.analytics.MobclickAgent

object ThirdSdk {
    /** Sets up the analytics SDK. It is given no app key, so it reports nothing. */
    fun init(application: Application) {
        MobclickAgent.setCatchUncaughtExceptions(false)
        MobclickAgent.openActivityDurationTrack(false)
    }
}
