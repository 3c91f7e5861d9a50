/*
 * Walks folders for the files that the fragment's FileKind keeps. It delivers them to
 * QQAndWeFileFragment as AllFileBean lists of at most fifty.
 */
package com.elmemex.cleaning.presenter

import com.elmemex.base.baseclass.BasePresenter
import com.elmemex.cleaning.bean.AllFileBean
import com.elmemex.cleaning.file.DirNextFileCallback
import com.elmemex.cleaning.file.FileManager
import com.elmemex.cleaning.filevisit.FileR
import com.elmemex.cleaning.ui.fragment.QQAndWeFileFragment
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class ScanP : BasePresenter<QQAndWeFileFragment>() {
    companion object {
        val single = ScanP()
        private const val BATCH = 50
    }

    /** Walks the folders off the main thread; batches, then the end, reach the view on the main thread. */
    fun requestData(paths: ArrayList<String>?): Disposable {
        // The view and its kind are read once, at the time of the call.
        val target = view
        val keep = FileKind.of(target?.arguments).keep
        return Observable.create<List<AllFileBean>> { emitter ->
            var batch = ArrayList<AllFileBean>()
            paths.orEmpty().forEach { path ->
                FileManager.scanDirFile(FileR(path), { AllFileBean(it) }, keep, object : DirNextFileCallback<AllFileBean> {
                    override fun onNextFile(item: AllFileBean) {
                        batch.add(item)
                        // Example: 120 matching files reach the view as 50, 50, then 20. A new
                        // list replaces a sent one rather than clearing it.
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
