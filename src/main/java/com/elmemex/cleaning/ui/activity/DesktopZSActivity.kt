/*
 * Shows one switch that starts from FloatWindow's stored state. Turning it off disables the
 * overlay at once. Turning it on first asks XXPermissions for the overlay permission and enables
 * FloatWindow only if that is granted; a refusal flips the switch back and shows a toast.
 */
package com.elmemex.cleaning.ui.activity

import android.Manifest
import androidx.core.view.isVisible
import com.elmemex.base.baseclass.BaseActivity2
import com.elmemex.base.util.toast
import com.elmemex.cleaning.R
import com.hjq.permissions.XXPermissions
import kotlinx.android.synthetic.main.act_form_clean.*

/** One switch for the desktop float window. */
class DesktopZSActivity : BaseActivity2() {
    override fun getLayoutId() = R.layout.act_form_clean

    override fun initView() {
        setContentText("桌面悬浮窗")
        formText.text = "在桌面显示悬浮窗，点击即可打开清理"
        formButton.isVisible = false
        formSwitch.isVisible = true
        formSwitch.text = "显示悬浮窗"
        formSwitch.isChecked = FloatWindow.isOn()
        formSwitch.setOnCheckedChangeListener { view, on ->
            if (!on) return@setOnCheckedChangeListener FloatWindow.set(this, false)
            XXPermissions.with(this).permission(Manifest.permission.SYSTEM_ALERT_WINDOW).request { _, granted ->
                if (granted) {
                    FloatWindow.set(this, true)
                } else {
                    // Setting isChecked to false fires this listener again with false, which
                    // stores the overlay as off through FloatWindow.set.
                    view.isChecked = false
                    toast("您拒绝了权限")
                }
            }
        }
    }
}
