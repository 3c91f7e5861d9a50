/*
 * Runs one walk of external storage per application object on a background thread. Each file that
 * classify accepts becomes an ApkBean or an ImageBean. On mainHandler, that bean is added to
 * FileContainer and passed to every registered NextFileCallback. The end is posted after the last
 * file, so callbacks see it last. scanDirFile is the plain synchronous walk that this and other
 * screens run on their own threads.
 */
package com.elmemex.cleaning.file

import android.content.Context
import android.content.pm.PackageManager
import android.os.Environment
import com.elmemex.base.BaseConstant
import com.elmemex.cleaning.bean.ApkBean
import com.elmemex.cleaning.bean.FileBean
import com.elmemex.cleaning.bean.ImageBean
import com.elmemex.cleaning.filevisit.FileR
import java.io.File
import java.lang.ref.SoftReference
import java.util.Locale
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.concurrent.thread

/** The one background walk of external storage, and the folder walks that screens run. */
object FileManager {
    private val IMAGES = listOf("jpg", "jpeg", "png", "gif", "webp", "bmp")
    /**
     * Copy-on-write lets callbacks be added or removed while a posted task iterates over them.
     */
    private val callbacks = CopyOnWriteArrayList<NextFileCallback>()
    @Volatile
    private var complete = false
    /**
     * The application context the current walk belongs to, compared by identity.
     */
    private var scannedFor: Context? = null

    /** A callback added after the scan ended is told it has completed. */
    fun addCallBack(cb: NextFileCallback) {
        callbacks.add(cb)
        // Such a callback gets no onNextFile for earlier files; those stay in FileContainer.
        if (complete) BaseConstant.mainHandler.post { cb.onComplete() }
    }

    fun removeCallBack(cb: NextFileCallback) {
        callbacks.remove(cb)
    }

    /** True once this run's walk has ended. */
    fun isComplete() = complete && scannedFor === BaseConstant.application

    /** Starts the walk, once for each run of the app. */
    fun start(context: Context) {
        val app = context.applicationContext
        // A later call with the same application returns here, even while the walk is still
        // running.
        if (scannedFor === app) return
        scannedFor = app
        complete = false
        FileContainer.clear()
        val root = Environment.getExternalStorageDirectory()
        thread {
            scanDirFile(FileR(root.path), { it }, { true }, object : DirNextFileCallback<FileR> {
                override fun onNextFile(item: FileR) {
                    // Classification, including package manager reads, runs on the walk thread;
                    // files it rejects are skipped.
                    val bean = classify(app, root, item) ?: return
                    val type = if (bean is ApkBean) FileType.apk else FileType.garbageImage
                    BaseConstant.mainHandler.post {
                        FileContainer.add(bean)
                        callbacks.forEach { it.onNextFile(type, bean) }
                    }
                }
            })
            BaseConstant.mainHandler.post {
                complete = true
                callbacks.forEach { it.onComplete() }
            }
        }
    }

    /** An APK archive, or an image inside a cache or thumbnail folder; null for other files. */
    internal fun classify(context: Context, root: File, file: File): FileBean? {
        val ext = file.extension.lowercase(Locale.ROOT)
        if (ext == "apk") {
            val pm = context.packageManager
            val info = pm.getPackageArchiveInfo(file.path, 0)
            // Pointing both source dirs at the archive lets loadLabel and loadIcon read its
            // resources without installing it.
            val app = info?.applicationInfo?.apply {
                sourceDir = file.path
                publicSourceDir = file.path
            }
            val installed = info != null && try {
                pm.getPackageInfo(info.packageName, 0) != null
            } catch (e: PackageManager.NameNotFoundException) {
                false
            }
            return ApkBean(
                file, info?.packageName, app?.loadLabel(pm)?.toString() ?: file.name,
                app?.loadIcon(pm)?.let { SoftReference(it) }, installed
            )
        }
        // Example: root /storage/emulated/0 and file
        // /storage/emulated/0/Android/data/x/cache/a.jpg give the folders Android, data, x and
        // cache, and the cache match makes an ImageBean. A file directly under root gives one
        // empty name and never matches.
        val folders = file.parentFile?.relativeTo(root)?.path?.split(File.separatorChar).orEmpty()
        return if (ext in IMAGES && folders.any { it.contains("cache", true) || it.contains("thumb", true) })
            ImageBean(file) else null
    }

    /** Walks [dir] and calls back each file, mapped, that [filter] keeps. */
    fun <T> scanDirFile(dir: FileR, map: (FileR) -> T, filter: (FileR) -> Boolean, callback: DirNextFileCallback<T>) {
        // Keeps files only, each rewrapped as FileR before filter and map; the walk runs on the
        // caller's thread.
        dir.walk().filter { it.isFile }.map { FileR(it.path) }.filter(filter).forEach {
            callback.onNextFile(map(it))
        }
    }

    fun <T> scanDirFiles(dirs: List<FileR>, map: (FileR) -> T, filter: (FileR) -> Boolean, callback: DirNextFileCallback<T>) {
        dirs.forEach { scanDirFile(it, map, filter, callback) }
    }
}
