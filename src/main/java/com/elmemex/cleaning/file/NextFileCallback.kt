/*
 * Listener for scan results: single files, batches of files, and the end.
 */
package com.elmemex.cleaning.file

import com.elmemex.cleaning.bean.FileBean

interface NextFileCallback {
    fun onNextFile(type: FileType, fileBean: FileBean)
    fun onNextFiles(type: FileType, fileBeans: List<FileBean>)
    fun onComplete()
}
