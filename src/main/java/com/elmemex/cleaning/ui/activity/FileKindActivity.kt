package com.elmemex.cleaning.ui.activity

import android.os.Environment
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import com.elmemex.base.baseclass.BaseActivity2
import com.elmemex.cleaning.R
import com.elmemex.cleaning.presenter.FileKind
import com.elmemex.cleaning.ui.fragment.FileCountCallback
import com.elmemex.cleaning.ui.fragment.QQAndWeFileFragment
import java.io.File

fun storagePath(folder: String = "") = File(Environment.getExternalStorageDirectory(), folder).path

/** A file list: the files of [kind] under the folders, grouped by age, as a list or a grid. */
fun fileFragment(
    folders: List<String>, style: Int, kind: FileKind, callback: FileCountCallback, isVideo: Boolean = false
) = QQAndWeFileFragment().apply {
    arguments = bundleOf(
        QQAndWeFileFragment.PATH_KEY to ArrayList(folders), QQAndWeFileFragment.STLY_KEY to style,
        QQAndWeFileFragment.IS_VIDEO to isVideo, FileKind.KEY to kind.ordinal
    )
    fileCountCallback = callback
}

/** The files of one kind on external storage, with their count in the title. */
open class FileKindActivity(private val kind: FileKind) : BaseActivity2(), FileCountCallback {
    override fun getLayoutId() = R.layout.act_host_clean

    override fun initView() {
        setContentText(kind.title)
        supportFragmentManager.beginTransaction().add(R.id.host, createFragment()).commitNow()
    }

    protected open fun createFragment(): Fragment =
        fileFragment(listOf(storagePath()), QQAndWeFileFragment.STLY_L, kind, this)

    override fun onFileCount(count: Int, fragment: Fragment) {
        setContentText("${kind.title}($count)")
    }
}
