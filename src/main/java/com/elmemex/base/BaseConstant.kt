package com.elmemex.base

import android.app.Application
import android.os.Handler
import android.os.Looper

object BaseConstant {
    lateinit var application: Application
    /** The CHANNEL meta-data of the manifest. */
    var channel = ""
    val mainHandler = Handler(Looper.getMainLooper())
}
