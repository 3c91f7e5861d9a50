package com.elmemex.cleaning.bean

import android.graphics.drawable.Drawable

/** The header of a group in the section lists. */
class TitleBean_Group {
    var title: String? = null
    var isCheck = false
    var icon: Int? = null
    var iconD: Drawable? = null
    var itemSize = 0L
}
