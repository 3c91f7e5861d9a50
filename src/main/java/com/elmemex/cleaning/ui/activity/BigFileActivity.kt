/*
 * FileKindActivity for files of 10 MiB or more.
 */
package com.elmemex.cleaning.ui.activity

import com.elmemex.cleaning.presenter.FileKind

class BigFileActivity : FileKindActivity(FileKind.BIG)
