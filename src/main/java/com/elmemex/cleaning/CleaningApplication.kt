/*
 * At app start, after the base setup, links the home, splash-ad and membership entries of
 * ActivityList to this app's activity classes, then initializes AccountManager with the
 * application.
 */
package com.elmemex.cleaning

import com.norritra.sign.AccountManager
import com.elmemex.ad.SplashActivityAD
import com.elmemex.base.ActivityList
import com.elmemex.base.BaseApplication
import com.elmemex.cleaning.ui.activity.HomeActivity
import com.elmemex.cleaning.ui.activity.OpeningMemberActivity

class CleaningApplication : BaseApplication() {
    override fun onCreate() {
        super.onCreate()
        ActivityList.HomeActivity.setCls(HomeActivity::class.java)
        ActivityList.SplashActivityAD.setCls(SplashActivityAD::class.java)
        ActivityList.OpeningMemberActivity.setCls(OpeningMemberActivity::class.java)
        //初始化
        AccountManager.init(this)
    }
}
