/*
 * Keeps the cached images and APK archives that FileManager's walk reports. It mirrors the image
 * list's size in a LiveData for screens to observe.
 */
package com.elmemex.cleaning.file

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.elmemex.cleaning.bean.ApkBean
import com.elmemex.cleaning.bean.FileBean
import com.elmemex.cleaning.bean.ImageBean
import kotlin.concurrent.thread

/** What the storage scan found. Changed on the main thread only. */
object FileContainer {
    val photoFileList = ArrayList<ImageBean>()
    val apkFileList = ArrayList<ApkBean>()
    private val photoCount = MutableLiveData(0)
    val cachePhotoCount: LiveData<Int> = photoCount

    internal fun clear() {
        photoFileList.clear()
        apkFileList.clear()
        photoCount.value = 0
    }

    /**
     * Beans of any other kind are dropped, and only images change the count.
     */
    internal fun add(bean: FileBean) {
        if (bean is ImageBean) {
            photoFileList.add(bean)
            photoCount.value = photoFileList.size
        } else if (bean is ApkBean) {
            apkFileList.add(bean)
        }
    }

    fun removeAllPhotoFile(items: Collection<ImageBean>) {
        // Matches by path, since FileBean equality is by path.
        photoFileList.removeAll(items.toSet())
        photoCount.value = photoFileList.size
    }
}
