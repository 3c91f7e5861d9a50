/*
 * Runs the settings screen: it shows the account, membership and ad areas, and it connects each
 * settings row to its action. initView loads ads into containers found in the host activity. It
 * also subscribes to AccountManager.userInfoData, so the login/bind button, user id and membership
 * text are redrawn whenever the signed-in user changes. initListener attaches the click handlers.
 * Account logoff and logout go through AccountManager behind confirmation dialogs, and the other
 * rows start activities or helpers, some of them recording analytics events first.
 */
package com.elmemex.cleaning.ui.fragment

import android.app.AlertDialog
import android.content.Intent
import android.os.Build
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.LinearLayoutCompat
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope

import com.norritra.sign.AccountManager
import com.elmemex.ad.manager.AdController
import com.elmemex.base.AgreementContentActivity
import com.elmemex.base.WebViewActivity
import com.elmemex.base.baseclass.BaseFragment2
import com.elmemex.base.feedback.SendFeedbackActivity
import com.elmemex.base.util.toast
import com.elmemex.cleaning.R
import com.elmemex.cleaning.ui.activity.AboutActivity
import com.elmemex.cleaning.ui.activity.DesktopZSActivity
import com.elmemex.cleaning.ui.activity.LogOnActivity
import com.elmemex.cleaning.ui.activity.OpeningMemberActivity
import com.elmemex.cleaning.utils.cleanOpenFile
import com.umeng.analytics.MobclickAgent

import kotlinx.coroutines.launch

class SettingFragment : BaseFragment2() {


    override fun getLayoutId(): Int {
        return R.layout.frag_setting_clean
    }

    override fun initView() {

        // Below API 26 (Android O) the floating-switch row is forced visible; on newer versions it
        // keeps whatever visibility the layout gives it.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            requireView().findViewById<RelativeLayout>(R.id.floatSwitch).isVisible = true
        }


        // Ads are skipped when the fragment has no activity, and the banner and frame containers
        // are looked up in the host activity's view tree rather than in requireView().
        activity?.let { host ->
            AdController.Builder(host, "my_page")
                .setBannerContainer(host.findViewById(R.id.myBannerAd))
                .setContainer(host.findViewById(R.id.myFrameLayoutAd))
                .create().show()
        }


        // The observer is tied to viewLifecycleOwner, so requireView() inside it runs only while
        // the view exists; each emission redraws every field and replaces the button's click
        // listener.
        AccountManager.userInfoData.observe(viewLifecycleOwner) {
            // With no signed-in user the button becomes a login entry.
            if (it == null) {
                requireView().findViewById<TextView>(R.id.bindOrLogin).isVisible = true
                requireView().findViewById<TextView>(R.id.bindOrLogin).text = "登录"
                requireView().findViewById<TextView>(R.id.bindOrLogin).setOnClickListener { _ ->

                    LogOnActivity.startLogin(requireContext())
                }
            } else {
                requireView().findViewById<TextView>(R.id.bindOrLogin).isVisible = true
                // A signed-in user sees the button only as a phone-binding entry, and only when
                // they are VIP with no mobile number; for example isVip true with user_mobile null
                // shows it, while a non-VIP user or a VIP with a number hides it.
                if (it.isVip) {
                    if (it.user_mobile.isNullOrEmpty()) {
                        requireView().findViewById<TextView>(R.id.bindOrLogin).text = "绑定手机"
                        requireView().findViewById<TextView>(R.id.bindOrLogin).setOnClickListener { _ ->

                            LogOnActivity.startBindPhone(requireContext())
                        }
                    } else {
                        requireView().findViewById<TextView>(R.id.bindOrLogin).isVisible = false
                    }
                } else {
                    requireView().findViewById<TextView>(R.id.bindOrLogin).isVisible = false
                }
            }
            // When no user is signed in this is null, which a TextView shows as empty text.
            requireView().findViewById<TextView>(R.id.user_id_value).text = it?.user_id?.toString()
            if (it != null) {
                if (it.isVip) {
                    // Permanent VIPs get a fixed label; the others see vip_close_time exactly as
                    // stored, with no formatting.
                    if (it.isPermanentVip) {
                        requireView().findViewById<TextView>(R.id.my_super_vip_des).text = "永久会员"
                    } else {
                        requireView().findViewById<TextView>(R.id.my_super_vip_des).text = "有效期至 ${it.vip_close_time}"
                    }
                    // The open-membership prompts appear only for signed-in non-VIP users;
                    // logged-out users and VIPs see neither.
                    requireView().findViewById<TextView>(R.id.goto_open).isVisible = false
                    requireView().findViewById<TextView>(R.id.goto_open_tip).isVisible = false

                } else {
                    requireView().findViewById<TextView>(R.id.my_super_vip_des).text = "使用全部功能，尊享SVIP所有权益"

                    requireView().findViewById<TextView>(R.id.goto_open).isVisible = true
                    requireView().findViewById<TextView>(R.id.goto_open_tip).isVisible = true
                }
            } else {
                requireView().findViewById<TextView>(R.id.my_super_vip_des).text = "使用全部功能，尊享SVIP所有权益"
                requireView().findViewById<TextView>(R.id.goto_open).isVisible = false
                requireView().findViewById<TextView>(R.id.goto_open_tip).isVisible = false
            }
        }


    }

    override fun initListener() {


        requireView().findViewById<RelativeLayout>(R.id.zhuxiao).setOnClickListener {


            // Confirming sends an account-deletion request through logOff; only on success is
            // logout() also called to end the local session.
            AlertDialog.Builder(requireContext()).setTitle("警告").setMessage("注销账号后该账号下所有信息将被清除，包括会员信息").setPositiveButton("确定") { _, _ ->
                lifecycleScope.launch {

                    // The loading dialog covers the whole suspended request.
                    loadingDialog.show()

                    // Suspends until the logoff result returns; this uses the fragment's
                    // lifecycleScope, not the view's.
                    val logoutRes = AccountManager.logOff(requireActivity())

                    if (logoutRes.isSuccess) {

                        AccountManager.logout()
                        toast("注销成功")
                    } else {
                        toast(logoutRes.msg ?: "")
                    }
                    // Dismissed after either result.
                    loadingDialog.dismiss()
                }

            }.setNegativeButton("取消") { _, _ ->

            }.show()
        }


        requireView().findViewById<RelativeLayout>(R.id.logout).setOnClickListener {
            // Only a non-null user id counts as logged in; otherwise no dialog is shown.
            if (AccountManager.getUserId() != null) {
                AlertDialog.Builder(requireContext()).setTitle("退出登录").setMessage("确定要退出登录吗？").setPositiveButton("确定") { _, _ ->

                    AccountManager.logout()
                    // The success toast appears only if logout actually cleared the user id.
                    if(AccountManager.getUserId() == null) {
                        toast("退出登录成功")
                    }

                }.setNegativeButton("取消") { _, _ ->

                }.show()
            } else {
                toast("您未登录")
            }
        }


        // The order-management row is hidden, so its placeholder listener can't be reached from
        // the UI.
        requireView().findViewById<LinearLayoutCompat>(R.id.vip_manager).isVisible = false
        requireView().findViewById<LinearLayoutCompat>(R.id.vip_manager).setOnClickListener {
            toast("订单管理")
        }

        requireView().findViewById<ConstraintLayout>(R.id.my_top_icon).setOnClickListener {
            startActivity(
                Intent(
                    context, OpeningMemberActivity::class.java
                )
            )
        }

        requireView().findViewById<RelativeLayout>(R.id.feedback).setOnClickListener {
            // Each of these rows records an analytics event before it acts.
            MobclickAgent.onEvent(context, "30001-yijianfankui-click")
            startActivity(Intent(requireContext(), SendFeedbackActivity::class.java))
        }
        requireView().findViewById<RelativeLayout>(R.id.aboutUs).setOnClickListener {
            MobclickAgent.onEvent(context, "30003-guanyuwomen-click")
            startActivity(Intent(context, AboutActivity::class.java))
        }

        requireView().findViewById<RelativeLayout>(R.id.cleanDefOpen).setOnClickListener {
            MobclickAgent.onEvent(context, "30002-qingchumoren-click")
            // The success toast follows cleanOpenFile every time, with no check of its outcome.
            cleanOpenFile(this)
            Toast.makeText(context, R.string.cleanSuccess, Toast.LENGTH_SHORT).show()
        }

        requireView().findViewById<RelativeLayout>(R.id.floatSwitch).setOnClickListener {
            startActivity(Intent(context, DesktopZSActivity::class.java))
        }
        requireView().findViewById<RelativeLayout>(R.id.yinsi).setOnClickListener {
            WebViewActivity.goToPrivacyPolicy(requireContext())
        }
        requireView().findViewById<RelativeLayout>(R.id.xieyi).setOnClickListener {
            val intent = Intent(context, AgreementContentActivity::class.java)
            // The agreement type goes as the agreement_flag string extra, unlike the privacy row,
            // which goes through a WebViewActivity helper.
            intent.putExtra("agreement_flag", "fuwu")
            startActivity(intent)
        }
    }
}
