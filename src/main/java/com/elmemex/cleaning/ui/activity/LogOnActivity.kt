/*
 * One form serves two modes, chosen by the bind_phone extra. startLogin opens sign-in, whose
 * button hands off to WeChatUtils. startBindPhone opens binding, which checks the typed number and
 * sends it to AccountManager.bindPhone. Sign-in mode waits for no result; it closes itself in
 * onResume once AccountManager has a user id.
 */
package com.elmemex.cleaning.ui.activity

import android.content.Context
import android.content.Intent
import android.text.InputType
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import com.elmemex.base.baseclass.BaseActivity2
import com.elmemex.base.util.toast
import com.elmemex.cleaning.R
import com.norritra.sign.AccountManager
import com.norritra.sign.wechat.WeChatUtils
import kotlinx.android.synthetic.main.act_form_clean.*
import kotlinx.coroutines.launch

/** WeChat sign-in, or binding a mobile number to the signed-in account. */
class LogOnActivity : BaseActivity2() {
    companion object {
        private const val BIND_KEY = "bind_phone"

        fun startLogin(context: Context) {
            context.startActivity(Intent(context, LogOnActivity::class.java))
        }

        fun startBindPhone(context: Context) {
            context.startActivity(Intent(context, LogOnActivity::class.java).putExtra(BIND_KEY, true))
        }
    }

    /**
     * Read from the intent on each access; a missing extra means sign-in mode.
     */
    private val bind get() = intent.getBooleanExtra(BIND_KEY, false)

    override fun getLayoutId() = R.layout.act_form_clean

    override fun initView() {
        setContentText(if (bind) "绑定手机" else "登录")
        formText.text = if (bind) "请输入要绑定的手机号" else "使用微信账号登录"
        input1.isVisible = bind
        input1.hint = "手机号"
        input1.inputType = InputType.TYPE_CLASS_PHONE
        formButton.text = if (bind) "绑定" else "微信登录"
    }

    override fun initListener() {
        formButton.setOnClickListener {
            if (!bind) {
                if (WeChatUtils.api.isWXAppInstalled) WeChatUtils.signInWechat() else toast("未安装微信")
                return@setOnClickListener
            }
            val mobile = input1.text.toString().trim()
            // The trimmed text must be exactly 11 digits starting with 1: 13800000000 passes,
            // while 1380000000 (10 digits) fails.
            if (!mobile.matches(Regex("1\\d{10}"))) {
                toast("请输入正确的手机号")
                return@setOnClickListener
            }
            lifecycleScope.launch {
                val result = AccountManager.bindPhone(mobile)
                // On failure the server's msg is shown, or a default text when msg is null, and
                // the form stays open.
                toast(if (result.isSuccess) "绑定成功" else result.msg ?: "绑定失败")
                if (result.isSuccess) finish()
            }
        }
    }

    /** Back from WeChat signed in: the sign-in is done. */
    override fun onResume() {
        super.onResume()
        if (!bind && AccountManager.getUserId() != null) finish()
    }
}
