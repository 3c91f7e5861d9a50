/*
 * One junk folder's path and description, with the files found there.
 */
package com.elmemex.cleaning.bean

import com.elmemex.cleaning.filevisit.FileR

class GarbageItemBean(val path: String, val des: String) {
    private val _files = ArrayList<FileR>()
    val files: List<FileR> get() = _files

    fun addFile(file: FileR) {
        _files.add(file)
    }
}
