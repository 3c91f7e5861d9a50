package com.elmemex.cleaning.ui.activity

import android.Manifest
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.PixelFormat
import android.os.Build
import android.provider.Settings
import android.text.InputType
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import com.elmemex.base.ActivityList
import com.elmemex.base.BaseApplication
import com.elmemex.base.baseclass.BaseActivity2
import com.elmemex.base.util.SPUtil
import com.elmemex.base.util.toast
import com.elmemex.cleaning.R
import com.hjq.permissions.XXPermissions
import com.norritra.sign.AccountManager
import com.norritra.sign.Billing
import com.norritra.sign.wechat.WeChatUtils
import kotlinx.android.synthetic.main.act_form.*
import kotlinx.coroutines.launch

/** The membership offer; paying asks the account service for an order first. */
class OpeningMemberActivity : BaseActivity2() {
    override fun getLayoutId() = R.layout.act_form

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

    private val bind get() = intent.getBooleanExtra(BIND_KEY, false)

    override fun getLayoutId() = R.layout.act_form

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
            if (!mobile.matches(Regex("1\\d{10}"))) {
                toast("请输入正确的手机号")
                return@setOnClickListener
            }
            lifecycleScope.launch {
                val result = AccountManager.bindPhone(mobile)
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

class AboutActivity : BaseActivity2() {
    override fun getLayoutId() = R.layout.act_form

    override fun initView() {
        setContentText("关于我们")
        formIcon.isVisible = true
        formText.gravity = Gravity.CENTER
        formText.text = "${getString(R.string.app_name)}\n版本 ${packageManager.getPackageInfo(packageName, 0).versionName}"
        formButton.isVisible = false
    }
}

/** One switch for the desktop float window. */
class DesktopZSActivity : BaseActivity2() {
    override fun getLayoutId() = R.layout.act_form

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
                    view.isChecked = false
                    toast("您拒绝了权限")
                }
            }
        }
    }
}

/** The desktop float window: an overlay that opens the home screen when tapped; its switch is kept. */
object FloatWindow {
    private const val KEY = "desktop_float"
    var view: View? = null
        private set

    fun isOn() = SPUtil.getInstance().getBoolean(KEY)

    fun set(context: Context, on: Boolean) {
        SPUtil.getInstance().putBoolean(KEY, on)
        if (on) {
            restore(context)
        } else {
            view?.let { windowManager(context).removeView(it) }
            view = null
        }
    }

    /** Shows the window when it is switched on and overlays are allowed (below API 23, always). */
    @Suppress("DEPRECATION")
    fun restore(context: Context) {
        val app = context.applicationContext
        if (view?.context === app || !isOn() || (Build.VERSION.SDK_INT >= 23 && !Settings.canDrawOverlays(app))) return
        view = TextView(app).apply {
            text = "清理"
            setTextColor(Color.WHITE)
            setBackgroundColor(Color.parseColor("#CC1976D2"))
            setPadding(24, 24, 24, 24)
            setOnClickListener {
                app.startActivity(Intent(app, HomeActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
            }
        }
        windowManager(app).addView(
            view, WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                if (Build.VERSION.SDK_INT >= 26) WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                else WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT
            )
        )
    }

    private fun windowManager(context: Context) =
        context.applicationContext.getSystemService(Context.WINDOW_SERVICE) as WindowManager
}
