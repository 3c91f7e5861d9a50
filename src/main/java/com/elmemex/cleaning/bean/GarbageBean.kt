package com.elmemex.cleaning.bean

import android.graphics.Bitmap

/** One app's junk: its folders, each with the files found there. */
class GarbageBean(val packageName: String?, val appName: String?, val id: Int = 0) {
    var bitmapIcon: Bitmap? = null
    private val items = ArrayList<GarbageItemBean>()
    val items_2: List<GarbageItemBean> get() = items
    val size get() = items.sumOf { item -> item.files_2.sumOf { it.length() } }

    fun addItem(item: GarbageItemBean) {
        items.add(item)
    }
}
