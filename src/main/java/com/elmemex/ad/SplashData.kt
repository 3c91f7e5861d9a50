package com.elmemex.ad

import android.app.Activity
import com.elmemex.ad.manager.AdController
import com.elmemex.base.retrofitnet.HttpUtils
import com.norritra.sign.AccountManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Refreshes the signed-in user's account; the splash's hand-over runs beside it and does not wait. */
suspend fun loadStartupData(activity: Activity) {
    AccountManager.refreshUserInfo()
}

/** Shows the "start_page" slot once the ad configuration request has answered or failed. */
suspend fun loadSplashData(activity: Activity) {
    withContext(Dispatchers.IO) { HttpUtils.adConfigAnswered.blockingAwait() }
    AdController.Builder(activity, "start_page")
        .setContainer(activity.findViewById(R.id.frameLayout))
        .create()
        .show()
}
