package com.elmemex.cleaning.bean

import com.elmemex.cleaning.filevisit.FileR

class GarbageItemBean(val path: String, val des: String) {
    private val files = ArrayList<FileR>()
    val files_2: List<FileR> get() = files

    fun addFile(file: FileR) {
        files.add(file)
    }
}
