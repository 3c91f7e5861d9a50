/*
 * Lists files of the RECENT kind through FileKindActivity.
 */
package com.elmemex.cleaning.ui.activity

import com.elmemex.cleaning.presenter.FileKind

class LatelyFileActivity : FileKindActivity(FileKind.RECENT)
