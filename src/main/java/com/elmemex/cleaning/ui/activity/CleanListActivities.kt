package com.elmemex.cleaning.ui.activity

import android.content.Intent
import androidx.core.view.isVisible
import com.elmemex.base.baseclass.BaseActivity2
import com.elmemex.cleaning.R
import com.elmemex.cleaning.utils.getSizeString
import com.norritra.sign.AccountManager
import kotlinx.android.synthetic.main.act_list_clean.*

/** Shows the clean button with the selected size. */
internal fun BaseActivity2.showClean(bytes: Long) {
    clean.isVisible = true
    clean.isSelected = bytes > 0
    clean.text = getString(R.string.cleanVar, getSizeString(bytes))
}

/** Cleaning is for VIP users: others are sent to the membership screen. */
internal fun BaseActivity2.vipOrMembership(): Boolean {
    if (!AccountManager.isVip()) startActivity(Intent(this, OpeningMemberActivity::class.java))
    return AccountManager.isVip()
}
