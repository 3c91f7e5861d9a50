/*
 * Click and check callbacks for list adapters; each method does nothing by default.
 */
package com.elmemex.cleaning.adapter

import android.view.View

interface ItemOnClick<T> {
    fun onMyClick(view: View, model: T) {}
    fun onCheckItem(model: T, isCheck: Boolean) {}
    fun onCheckItemPos(pos: Int, isCheck: Boolean) {}
}
