package com.elmemex.base.util.statusbarutil

import android.app.Activity
import android.graphics.Color
import android.view.View

object StatusBarUtil {
    /** Lays the content under a transparent status bar; dark icons when [dark]. */
    fun setImmersiveStatusBar(activity: Activity, dark: Boolean) {
        activity.window.statusBarColor = Color.TRANSPARENT
        activity.window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE or (if (dark) View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR else 0)
    }
}
