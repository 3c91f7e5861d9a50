/*
 * Holds a fixed list of lower-case video file extensions.
 */
package com.elmemex.cleaning.utils

object Constant {
    val VIDEO_FORMAT = listOf("mp4", "3gp", "avi", "mkv", "mov", "flv", "wmv", "rmvb", "m4v")
}
