/*
 * Offers the yearly membership. A user without an id is sent to LogOnActivity first. Otherwise an
 * order for svip_year is created through AccountManager and its id is passed to Billing.pay; a
 * true result triggers a user-info refresh. finish is overridden so that closing this screen when
 * liveActivities is 1 opens the home screen.
 */
package com.elmemex.cleaning.ui.activity

import android.content.Intent
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import com.elmemex.base.ActivityList
import com.elmemex.base.BaseApplication
import com.elmemex.base.baseclass.BaseActivity2
import com.elmemex.base.util.toast
import com.elmemex.cleaning.R
import com.norritra.sign.AccountManager
import com.norritra.sign.Billing
import kotlinx.android.synthetic.main.act_form_clean.*
import kotlinx.coroutines.launch

/** The membership offer; paying asks the account service for an order first. */
class OpeningMemberActivity : BaseActivity2() {
    override fun getLayoutId() = R.layout.act_form_clean

    override fun initView() {
        setContentText("开通会员")
        formIcon.isVisible = true
        formText.text = "SVIP会员\n· 一键清理全部垃圾\n· 微信、QQ、短视频深度清理\n· 图片、视频、文件批量删除\n¥30 / 年"
        formButton.text = "立即开通"
    }

    override fun initListener() {
        formButton.setOnClickListener {
            if (AccountManager.getUserId() == null) {
                LogOnActivity.startLogin(this)
                return@setOnClickListener
            }
            lifecycleScope.launch {
                val order = AccountManager.createOrder("svip_year")
                val orderId = order.data
                when {
                    // A null order id ends the flow here: the server message, or a default, is
                    // shown and Billing is not called.
                    orderId == null -> toast(order.msg ?: "下单失败")
                    Billing.pay(this@OpeningMemberActivity, orderId) -> AccountManager.refreshUserInfo()
                    else -> toast("支付未完成")
                }
            }
        }
    }

    /** Opened by the splash, nothing is under it: closing goes on to the home screen. */
    override fun finish() {
        if ((application as BaseApplication).liveActivities == 1) {
            startActivity(Intent(this, ActivityList.HomeActivity.getCls()))
        }
        super.finish()
    }
}
