package com.elmemex.base

/** Screens that the library code opens, bound to the app's classes at start. */
enum class ActivityList {
    HomeActivity, OpeningMemberActivity, SplashActivityAD;

    private var cls: Class<*>? = null

    fun setCls(cls: Class<*>) {
        this.cls = cls
    }

    fun getCls(): Class<*> = cls!!
}
