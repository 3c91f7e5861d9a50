/*
 * A fragment reports its file count, and itself, to its host.
 */
package com.elmemex.cleaning.ui.fragment

import androidx.fragment.app.Fragment

interface FileCountCallback {
    fun onFileCount(count: Int, fragment: Fragment)
}
