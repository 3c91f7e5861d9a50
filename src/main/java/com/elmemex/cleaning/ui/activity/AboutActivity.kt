/*
 * About screen on the shared form layout. It shows the icon and, centred, the app name with the
 * installed version name on the next line, and hides the form button.
 */
package com.elmemex.cleaning.ui.activity

import android.view.Gravity
import androidx.core.view.isVisible
import com.elmemex.base.baseclass.BaseActivity2
import com.elmemex.cleaning.R
import kotlinx.android.synthetic.main.act_form_clean.*

class AboutActivity : BaseActivity2() {
    override fun getLayoutId() = R.layout.act_form_clean

    override fun initView() {
        setContentText("关于我们")
        formIcon.isVisible = true
        formText.gravity = Gravity.CENTER
        formText.text = "${getString(R.string.app_name)}\n版本 ${packageManager.getPackageInfo(packageName, 0).versionName}"
        formButton.isVisible = false
    }
}
