/*
 * An app's label, icon and sizes, with a check flag; two beans are equal, and hash alike, when
 * their package names match.
 */
package com.elmemex.cleaning.bean

import android.graphics.drawable.Drawable
import java.lang.ref.Reference

class AppBean(val packageName: String?, val label: String?, val icon: Reference<Drawable>?, val fileSize: Long) {
    var appBytes = 0L
    var dataBytes = 0L
    var cacheBytes = 0L
    var isCheck = false

    override fun equals(other: Any?) = other is AppBean && other.packageName == packageName

    override fun hashCode() = packageName.hashCode()
}
