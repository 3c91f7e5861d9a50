/*
 * A singleton that looks for video files in each short-video app's cache folders on one background
 * thread. It reports through ShortVideoCallBack on mainHandler.
 */
package com.elmemex.cleaning.presenter

import android.os.Environment
import com.elmemex.base.BaseConstant
import com.elmemex.cleaning.file.DirNextFileCallback
import com.elmemex.cleaning.file.FileManager
import com.elmemex.cleaning.file.ShortVideoPath
import com.elmemex.cleaning.file.shortVideoPaths
import com.elmemex.cleaning.filevisit.FileR
import com.elmemex.cleaning.utils.Constant
import java.io.File
import kotlin.concurrent.thread

class ShortVideoHelper private constructor() {
    interface ShortVideoCallBack {
        fun onShortVideo(files: List<FileR>, shortVideoData: ShortVideoPath)
        fun onShortVideoComplete()
    }

    companion object {
        private val instance = ShortVideoHelper()

        fun getInstance() = instance
    }

    /** Collects each known short-video app's videos off the main thread; answers on the main thread. */
    fun requestData(callback: ShortVideoCallBack) {
        val root = Environment.getExternalStorageDirectory()
        thread {
            for (app in shortVideoPaths) {
                // A fresh list for each app, handed over whole once all of that app's folders are
                // walked; an app without videos gets no call.
                val files = ArrayList<FileR>()
                app.folders.forEach { folder ->
                    FileManager.scanDirFile(FileR(File(root, folder).path), { it },
                        { file -> Constant.VIDEO_FORMAT.contains(file.extension.lowercase()) },
                        object : DirNextFileCallback<FileR> {
                            override fun onNextFile(item: FileR) {
                                files.add(item)
                            }
                        })
                }
                if (files.isNotEmpty()) BaseConstant.mainHandler.post { callback.onShortVideo(files, app) }
            }
            // Posted after every app's result from the same thread, so the end arrives last.
            BaseConstant.mainHandler.post { callback.onShortVideoComplete() }
        }
    }
}
