package com.elmemex.cleaning.presenter

import android.os.Bundle
import com.elmemex.base.baseclass.BasePresenter
import com.elmemex.cleaning.bean.AllFileBean
import com.elmemex.cleaning.file.DirNextFileCallback
import com.elmemex.cleaning.file.FileManager
import com.elmemex.cleaning.filevisit.FileR
import com.elmemex.cleaning.ui.fragment.QQAndWeFileFragment
import com.elmemex.cleaning.utils.Constant
import com.elmemex.cleaning.utils.getThreeMonthAgo
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.util.Locale

/** Which files a file list keeps, given as the fragment argument [KEY] (the ordinal). */
enum class FileKind(val title: String, val keep: (File) -> Boolean) {
    ALL("文件", { true }),
    MUSIC("音乐", { it.ext() in listOf("mp3", "aac", "flac", "wav", "m4a", "ogg", "amr", "wma", "ape") }),
    DOC("文档", { it.ext() in listOf("doc", "docx", "xls", "xlsx", "ppt", "pptx", "pdf", "txt") }),
    BIG("大文件", { it.length() >= 10L * 1024 * 1024 }),
    RECENT("最近文件", { it.lastModified() > getThreeMonthAgo() }),
    PICTURE("相册", { it.ext() in listOf("jpg", "jpeg", "png", "gif", "webp", "bmp") }),
    VIDEO("视频", { Constant.VIDEO_FORMAT.contains(it.ext()) });

    companion object {
        const val KEY = "file_kind"

        fun of(arguments: Bundle?) = values()[arguments?.getInt(KEY) ?: 0]
    }
}

private fun File.ext() = extension.lowercase(Locale.ROOT)

class ScanP : BasePresenter<QQAndWeFileFragment>() {
    companion object {
        val single = ScanP()
        private const val BATCH = 50
    }

    /** Walks the folders off the main thread; batches, then the end, reach the view on the main thread. */
    fun requestData(paths: ArrayList<String>?): Disposable {
        val target = view
        val keep = FileKind.of(target?.arguments).keep
        return Observable.create<List<AllFileBean>> { emitter ->
            var batch = ArrayList<AllFileBean>()
            paths.orEmpty().forEach { path ->
                FileManager.scanDirFile(FileR(path), { AllFileBean(it) }, keep, object : DirNextFileCallback<AllFileBean> {
                    override fun onNextFile(item: AllFileBean) {
                        batch.add(item)
                        if (batch.size == BATCH) {
                            emitter.onNext(batch)
                            batch = ArrayList()
                        }
                    }
                })
            }
            if (batch.isNotEmpty()) emitter.onNext(batch)
            emitter.onComplete()
        }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe({ if (view != null) target?.onNext(it) }, {}, { if (view != null) target?.onComplete() })
    }
}
