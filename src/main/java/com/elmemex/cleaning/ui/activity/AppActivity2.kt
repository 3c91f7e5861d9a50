/*
 * Hosts SizeSortAppFragment in the host container, added with commitNow so it is attached before
 * initView returns.
 */
package com.elmemex.cleaning.ui.activity

import com.elmemex.base.baseclass.BaseActivity2
import com.elmemex.cleaning.R
import com.elmemex.cleaning.ui.fragment.SizeSortAppFragment

/** The app manager. */
class AppActivity2 : BaseActivity2() {
    override fun getLayoutId() = R.layout.act_host_clean

    override fun initView() {
        setContentText("软件管理")
        supportFragmentManager.beginTransaction().add(R.id.host, SizeSortAppFragment()).commitNow()
    }
}
