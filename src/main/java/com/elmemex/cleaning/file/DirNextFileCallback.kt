/*
 * Receives each item a folder walk yields, one call per file.
 */
package com.elmemex.cleaning.file

interface DirNextFileCallback<T> {
    fun onNextFile(item: T)
}
