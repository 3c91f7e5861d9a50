/*
 * Adds one extra row to the photo grid, shown only once setAdView has supplied a view. That row,
 * of view type -1, is built from the ad view itself.
 */
package com.elmemex.cleaning.adapter

import android.view.ViewGroup
import android.widget.FrameLayout
import com.elmemex.base.baseclass.RecyclerViewHolder
import com.elmemex.base.baseclass.SectionData
import com.elmemex.cleaning.bean.ImageBean
import com.elmemex.cleaning.bean.TitleBean_Group

/** The garbage picture grid, with a last row for the ad slot's view. */
class PhotoCleanAdapter(data: List<SectionData<TitleBean_Group, ImageBean>>) : PhotoAdapter_(data) {
    private var adView: FrameLayout? = null

    fun setAdView(adView: FrameLayout) {
        this.adView = adView
        notifyDataSetChanged()
    }

    override fun getItemCount() = super.getItemCount() + if (adView != null) 1 else 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerViewHolder {
        val ad = adView
        if (viewType != -1 || ad == null) return super.onCreateViewHolder(parent, viewType)
        (ad.parent as? ViewGroup)?.removeView(ad)
        return RecyclerViewHolder(ad)
    }
}
