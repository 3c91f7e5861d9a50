package com.elmemex.ad.manager

import android.view.ViewGroup
import com.elmemex.base.bean.ad.AD

/** One ad network's ads; the network puts an ad's view into [container]. */
abstract class AbsADParent {
    var container: ViewGroup? = null

    abstract fun showAdView(type: AD.AdType)

    abstract fun destroy(type: AD.AdType)
}
