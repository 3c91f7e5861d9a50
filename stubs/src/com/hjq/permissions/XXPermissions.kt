/*
 * Stand-in for the XXPermissions library, which no registry here serves: only the members this app
 * calls. It really checks each permission (all-files access and overlays through their own
 * checks), opens the screen that grants a missing one, and when the asking screen comes back
 * calls back with the outcome.
 */
package com.hjq.permissions

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.Settings
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

fun interface OnPermissionCallback {
    fun onGranted(permissions: List<String>, all: Boolean)
}

class XXPermissions private constructor(private val context: Context) {
    private val permissions = ArrayList<String>()

    companion object {
        fun with(context: Context) = XXPermissions(context)

        fun isGranted(context: Context, vararg permissions: String) = permissions.all { granted(context, it) }

        private fun granted(context: Context, permission: String): Boolean = when {
            permission == Manifest.permission.MANAGE_EXTERNAL_STORAGE && Build.VERSION.SDK_INT >= 30 ->
                Environment.isExternalStorageManager(Environment.getExternalStorageDirectory())
            permission == Manifest.permission.MANAGE_EXTERNAL_STORAGE ->
                granted(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
            permission == Manifest.permission.SYSTEM_ALERT_WINDOW -> Build.VERSION.SDK_INT < 23 || Settings.canDrawOverlays(context)
            else -> ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED
        }
    }

    fun permission(permission: String) = apply { permissions.add(permission) }

    fun request(callback: OnPermissionCallback) {
        if (isGranted(context, *permissions.toTypedArray())) return callback.onGranted(permissions, true)
        val activity = context as Activity
        activity.application.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityResumed(resumed: Activity) {
                if (resumed !== activity) return
                activity.application.unregisterActivityLifecycleCallbacks(this)
                // When the asking activity resumes, the granted subset goes to onGranted even when
                // it is empty, since this stub has no denial path, unlike XXPermissions, which
                // reports denied permissions through onDenied.
                val granted = permissions.filter { granted(activity, it) }
                callback.onGranted(granted, granted.size == permissions.size)
            }

            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
            override fun onActivityStarted(activity: Activity) {}
            override fun onActivityPaused(activity: Activity) {}
            override fun onActivityStopped(activity: Activity) {}
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
            override fun onActivityDestroyed(activity: Activity) {}
        })
        val uri = Uri.parse("package:" + activity.packageName)
        // Only the first missing permission chooses the screen, so a single settings page or
        // dialog opens per request, unlike XXPermissions, which goes through each missing special
        // permission in turn.
        when (permissions.first { !granted(activity, it) }) {
            Manifest.permission.MANAGE_EXTERNAL_STORAGE ->
                activity.startActivity(Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, uri))
            Manifest.permission.SYSTEM_ALERT_WINDOW ->
                activity.startActivity(Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, uri))
            else -> ActivityCompat.requestPermissions(activity, permissions.toTypedArray(), 1)
        }
    }
}
