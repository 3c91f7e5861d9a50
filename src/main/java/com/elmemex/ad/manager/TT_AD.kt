/*
 * Ad manager subclass of AbsADParent whose destroy, showAdView and showNativeView have empty
 * bodies, so calling them does nothing.
 */
package com.elmemex.ad.manager

import com.elmemex.base.bean.ad.AD

class TT_AD : AbsADParent() {


    override fun destroy(type: AD.AdType) {

    }

    override fun showAdView(type: AD.AdType) {

    }


    fun showNativeView() {

    }

    companion object {
        private const val TAG_TT = "头条广告"
    }
}
