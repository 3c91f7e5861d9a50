package com.elmemex.cleaning.bean

import java.io.File

/** A file found by a scan; equal by path, whatever its check flag. */
open class FileBean(file: File) {
    val absolutePath: String = file.absolutePath
    val fileSize = file.length()
    val fileLastModified = file.lastModified()
    var isCheck = false

    @set:JvmName("setCheckFlag")
    var check: Boolean
        get() = isCheck
        set(value) {
            isCheck = value
        }

    override fun equals(other: Any?) = other is FileBean && other.absolutePath == absolutePath

    override fun hashCode() = absolutePath.hashCode()
}
