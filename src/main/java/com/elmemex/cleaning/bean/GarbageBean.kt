package com.elmemex.cleaning.bean

import android.graphics.Bitmap

/** One app's junk: its folders, each with the files found there. */
class GarbageBean(val packageName: String?, val appName: String?, val id: Int = 0) {
    var bitmapIcon: Bitmap? = null
    private val _items = ArrayList<GarbageItemBean>()
    val items: List<GarbageItemBean> get() = _items
    val size get() = items.sumOf { item -> item.files.sumOf { it.length() } }

    fun addItem(item: GarbageItemBean) {
        _items.add(item)
    }
}
