/*
 * Shows videos from external storage in a VideoManagerFragment, with this activity as its
 * file-count callback.
 */
package com.elmemex.cleaning.ui.activity

import com.elmemex.cleaning.presenter.FileKind
import com.elmemex.cleaning.ui.fragment.VideoManagerFragment

class VideoManagerActivity : FileKindActivity(FileKind.VIDEO) {
    override fun createFragment() =
        VideoManagerFragment.getInstance(listOf(storagePath())).also { it.fileCountCallback = this }
}
