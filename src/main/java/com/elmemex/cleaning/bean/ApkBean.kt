package com.elmemex.cleaning.bean

import android.graphics.drawable.Drawable
import java.io.File
import java.lang.ref.Reference

/** An APK archive on storage, as the package manager reads it. */
class ApkBean(
    file: File, val packageName: String?, val label: String?,
    val icon: Reference<Drawable>?, val isInstall: Boolean
) : FileBean(file)
