package com.elmemex.cleaning.bean

import com.elmemex.cleaning.utils.getSizeString
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class AllFileBean(file: File) : FileBean(file) {
    val fileName: String = file.name
    val format = file.extension.lowercase(Locale.ROOT)
    val fileDate: String
        get() = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(Date(fileLastModified))
    val fileSizeString get() = getSizeString(fileSize, 1)
    /** The path: Glide shows pictures and videos from it, other files get the file icon. */
    val fileIcon get() = absolutePath
}
