package com.elmemex.cleaning.bean

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import com.elmemex.cleaning.filevisit.FileR
import com.elmemex.cleaning.utils.getSizeString
import java.io.File
import java.lang.ref.Reference
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** A tile of a tools list. */
class TitleBean(val title: String?, val describe: String?, val icon: Int?, val activity: Class<*>?)

/** The header of a group in the section lists. */
class TitleBean_Group {
    var title: String? = null
    var isCheck = false
    var icon: Int? = null
    var iconD: Drawable? = null
    var itemSize = 0L
}

/** A file found by a scan; equal by path, whatever its check flag. */
open class FileBean(file: File) {
    val absolutePath: String = file.absolutePath
    val fileSize = file.length()
    val fileLastModified = file.lastModified()
    var isCheck = false

    @set:JvmName("setCheckFlag")
    var check: Boolean
        get() = isCheck
        set(value) {
            isCheck = value
        }

    override fun equals(other: Any?) = other is FileBean && other.absolutePath == absolutePath

    override fun hashCode() = absolutePath.hashCode()
}

class ImageBean(file: File) : FileBean(file) {
    /** Lists skip a hidden image. */
    var isShow = true
}

class AllFileBean(file: File) : FileBean(file) {
    val fileName: String = file.name
    val format = file.extension.lowercase(Locale.ROOT)
    val fileDate: String
        get() = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(Date(fileLastModified))
    val fileSizeString get() = getSizeString(fileSize, 1)
    /** The path: Glide shows pictures and videos from it, other files get the file icon. */
    val fileIcon get() = absolutePath
}

/** An APK archive on storage, as the package manager reads it. */
class ApkBean(
    file: File, val packageName: String?, val label: String?,
    val icon: Reference<Drawable>?, val isInstall: Boolean
) : FileBean(file)

class AppBean(val packageName: String?, val label: String?, val icon: Reference<Drawable>?, val fileSize: Long) {
    var appBytes = 0L
    var dataBytes = 0L
    var cacheBytes = 0L
    var isCheck = false

    override fun equals(other: Any?) = other is AppBean && other.packageName == packageName

    override fun hashCode() = packageName.hashCode()
}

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

class GarbageItemBean(val path: String, val des: String) {
    private val files = ArrayList<FileR>()
    val files_2: List<FileR> get() = files

    fun addFile(file: FileR) {
        files.add(file)
    }
}
