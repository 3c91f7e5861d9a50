/*
 * Callback that receives the preloaded interstitial view, or null when there is none.
 */
package com.elmemex.ad

import android.view.View

interface AdViewCall {
    fun onAdView(view: View?) {}
}
