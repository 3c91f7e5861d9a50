/*
 * What each file a storage-scan callback receives was classified as.
 */
package com.elmemex.cleaning.file

enum class FileType { garbageImage, apk }
