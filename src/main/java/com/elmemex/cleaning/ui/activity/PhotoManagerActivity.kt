/*
 * Shows pictures from the DCIM and Pictures folders as a grid rather than FileKindActivity's list
 * of the storage root.
 */
package com.elmemex.cleaning.ui.activity

import com.elmemex.cleaning.presenter.FileKind
import com.elmemex.cleaning.ui.fragment.QQAndWeFileFragment

class PhotoManagerActivity : FileKindActivity(FileKind.PICTURE) {
    override fun createFragment() = fileFragment(
        listOf(storagePath("DCIM"), storagePath("Pictures")), QQAndWeFileFragment.STLY_G, FileKind.PICTURE, this
    )
}
