/*
 * Keeps the on/off choice for the desktop overlay in SPUtil, along with the one overlay view it
 * has added, if any. set stores the choice, then either adds the overlay through restore or
 * removes the held view. restore can also be called on its own, as HomeActivity does when created,
 * to bring the overlay back when the stored choice is on. The view is built on the application
 * context, so it is not tied to any activity.
 */
package com.elmemex.cleaning.ui.activity

import android.Manifest
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.PixelFormat
import android.os.Build
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import com.elmemex.base.util.SPUtil
import com.hjq.permissions.XXPermissions

/** The desktop float window: an overlay that opens the home screen when tapped; its switch is kept. */
object FloatWindow {
    private const val KEY = "desktop_float"
    var view: View? = null
        private set

    fun isOn() = SPUtil.getInstance().getBoolean(KEY)

    fun set(context: Context, on: Boolean) {
        SPUtil.getInstance().putBoolean(KEY, on)
        if (on) {
            restore(context)
        } else {
            view?.let { windowManager(context).removeView(it) }
            view = null
        }
    }

    /** Shows the window when it is switched on and overlays are allowed (below API 23, always). */
    @Suppress("DEPRECATION")
    fun restore(context: Context) {
        val app = context.applicationContext
        // A view whose context is the application context counts as already shown, so repeated
        // restore calls add no second overlay; the permission is checked again on every call.
        if (view?.context === app || !isOn() || !XXPermissions.isGranted(app, Manifest.permission.SYSTEM_ALERT_WINDOW)) return
        view = TextView(app).apply {
            text = "清理"
            setTextColor(Color.WHITE)
            setBackgroundColor(Color.parseColor("#CC1976D2"))
            setPadding(24, 24, 24, 24)
            setOnClickListener {
                app.startActivity(Intent(app, HomeActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
            }
        }
        windowManager(app).addView(
            view, WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                else WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT
            )
        )
    }

    private fun windowManager(context: Context) =
        context.applicationContext.getSystemService(Context.WINDOW_SERVICE) as WindowManager
}
