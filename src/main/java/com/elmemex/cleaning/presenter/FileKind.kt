/*
 * Pairs each file list with a title and the predicate that ScanP hands to the folder walk.
 */
package com.elmemex.cleaning.presenter

import android.os.Bundle
import com.elmemex.cleaning.utils.Constant
import com.elmemex.cleaning.utils.getThreeMonthAgo
import java.io.File
import java.util.Locale

/** Which files a file list keeps, given as the fragment argument [KEY] (the ordinal). */
enum class FileKind(val title: String, val keep: (File) -> Boolean) {
    ALL("文件", { true }),
    MUSIC("音乐", { it.ext() in listOf("mp3", "aac", "flac", "wav", "m4a", "ogg", "amr", "wma", "ape") }),
    DOC("文档", { it.ext() in listOf("doc", "docx", "xls", "xlsx", "ppt", "pptx", "pdf", "txt") }),
    /**
     * Inclusive: 10 × 1024 × 1024 = 10,485,760 bytes or more.
     */
    BIG("大文件", { it.length() >= 10L * 1024 * 1024 }),
    RECENT("最近文件", { it.lastModified() > getThreeMonthAgo() }),
    PICTURE("相册", { it.ext() in listOf("jpg", "jpeg", "png", "gif", "webp", "bmp") }),
    VIDEO("视频", { Constant.VIDEO_FORMAT.contains(it.ext()) });

    companion object {
        const val KEY = "file_kind"

        /**
         * A missing bundle or key reads as 0, which is ALL.
         */
        fun of(arguments: Bundle?) = values()[arguments?.getInt(KEY) ?: 0]
    }
}

/**
 * Lowercasing with Locale.ROOT lets an upper-case extension such as MP3 match.
 */
private fun File.ext() = extension.lowercase(Locale.ROOT)
