/*
 * Tracks activity lifecycles for the whole app and records the manifest's CHANNEL meta-data.
 * Counting started activities shows when the app returns from the background. On such a return, if
 * no splash is up and the agreement key is stored true, it starts the SplashActivityAD screen
 * bound in ActivityList.
 */
package com.elmemex.base

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import com.elmemex.base.util.SPUtil

open class BaseApplication : Application() {
    companion object {
        /** True while a splash screen is up, so coming to the front then is a cold start. */
        var isFromStart = false
        var channel = ""
    }

    /** Activities created and not yet destroyed. */
    var liveActivities = 0
        private set

    /**
     * Activities between onStart and onStop; zero means nothing is on screen.
     */
    private var startedActivities = 0
    /**
     * Never reset, so every return after the first stop qualifies.
     */
    private var wasInBackground = false

    override fun onCreate() {
        super.onCreate()
        // SPUtil reads this, so it must be set before any callback runs.
        BaseConstant.application = this
        BaseConstant.channel = packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA)
            .metaData?.getString("CHANNEL") ?: ""
        registerActivityLifecycleCallbacks(object : ActivityLifecycleCallbacks {
            // The post-increment tests the count before this start, so only the first started
            // activity can trigger it.
            override fun onActivityStarted(activity: Activity) {
                // Back from the background once the agreement was accepted: the splash ad shows again.
                if (startedActivities++ == 0 && wasInBackground && !isFromStart &&
                    SPUtil.getInstance().getBoolean(AgreementDialog.AGREEMENT_KEY)
                ) {
                    // Throws unless setCls bound this entry first.
                    activity.startActivity(Intent(activity, ActivityList.SplashActivityAD.getCls()))
                }
            }

            override fun onActivityStopped(activity: Activity) {
                if (--startedActivities == 0) wasInBackground = true
            }

            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
                liveActivities++
            }

            override fun onActivityDestroyed(activity: Activity) {
                liveActivities--
            }

            override fun onActivityResumed(activity: Activity) {}
            override fun onActivityPaused(activity: Activity) {}
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
        })
    }
}
