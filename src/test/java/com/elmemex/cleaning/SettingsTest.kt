/*
 * Robolectric tests of account, settings and floating-window flows. The fake server from AppTest
 * answers canned JSON by path and records the requests it receives. settings() launches home and
 * picks its SettingFragment. The tests cover WeChat sign-in through WXEntryActivity, account
 * deletion, sign-out, phone binding, the membership purchase, feedback, clearing default-app
 * choices, the floating-window switch and the about screen's version. Toasts are read with
 * ShadowToast's latest text, so each check sees only the most recent toast.
 */
package com.elmemex.cleaning

import android.content.Intent
import android.os.Build
import android.view.View
import android.view.WindowManager
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import com.elmemex.base.feedback.SendFeedbackActivity
import com.elmemex.cleaning.ui.activity.AboutActivity
import com.elmemex.cleaning.ui.activity.DesktopZSActivity
import com.elmemex.cleaning.ui.activity.FloatWindow
import com.elmemex.cleaning.ui.activity.HomeActivity
import com.elmemex.cleaning.ui.activity.LogOnActivity
import com.elmemex.cleaning.ui.activity.OpeningMemberActivity
import com.elmemex.cleaning.ui.fragment.SettingFragment
import com.elmemex.cleaning.wxapi.WXEntryActivity
import com.norritra.sign.AccountManager
import com.tencent.mm.opensdk.modelmsg.SendAuth
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSettings
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers

class SettingsTest : AppTest() {
    private fun settings(): Pair<HomeActivity, SettingFragment> {
        val home = launch(HomeActivity::class.java)
        return home to home.supportFragmentManager.fragments.filterIsInstance<SettingFragment>().single()
    }

    private fun SettingFragment.text(id: Int) = requireView().findViewById<TextView>(id)

    private fun toast() = ShadowToast.getTextOfLatestToast()

    @Test
    fun weChatSignInShowsTheUserInSettings() {
        // Canned answers for the whole WeChat path. The user JSON is expected to carry user id 7
        // and the end date checked below.
        server.answers["/sns/oauth2/access_token"] = """{"access_token":"t","openid":"o"}"""
        server.answers["/sns/userinfo"] = """{"openid":"o","nickname":"n"}"""
        server.answers["/api/user/login"] = user(vip = true)
        val login = launch(LogOnActivity::class.java)
        login.view<View>(R.id.formButton).performClick()
        // No WeChat app exists under Robolectric, so the button toasts instead of starting
        // authorization.
        assertEquals("未安装微信", toast())
        // A code that WeChat refuses gives no openid: nobody is signed in.
        server.answers["/sns/oauth2/access_token"] = """{"errcode":40029,"errmsg":"invalid code"}"""
        // onResp is called directly. A fresh Resp passes WXEntryActivity's ERR_OK check, so its
        // code reaches the token request.
        controller(WXEntryActivity::class.java).get().onResp(SendAuth.Resp().apply { code = "bad" })
        assertTrue(settle { toast() == "登录失败" })
        // The elvis yields null only if neither the user-info nor the login path was requested.
        assertNull(server.requests["/sns/userinfo"] ?: server.requests["/api/user/login"])
        server.answers["/sns/oauth2/access_token"] = """{"access_token":"t","openid":"o"}"""
        controller(WXEntryActivity::class.java).get().onResp(SendAuth.Resp().apply { code = "abc" })
        // The second code signs in; the coroutine finishes later, so settle waits for id 7.
        assertTrue(settle { AccountManager.getUserId() == 7L })
        assertTrue(server.requests["/sns/oauth2/access_token"]!!.contains("code=abc"))
        val (_, fragment) = settings()
        assertEquals("7", fragment.text(R.id.user_id_value).text)
        assertEquals("有效期至 2027-12-31", fragment.text(R.id.my_super_vip_des).text)
        // The signed-in user has a mobile, so the bind/login entry is hidden.
        assertEquals(View.GONE, fragment.text(R.id.bindOrLogin).visibility)
    }

    @Test
    fun logOffFailsWithTheServiceMessageThenSucceeds() {
        signIn(vip = false)
        val (_, fragment) = settings()
        // With code 1 the toast shows the service's msg, and the user stays signed in as 7.
        server.answers["/api/user/log_off"] = """{"code":1,"msg":"注销失败"}"""
        fragment.requireView().findViewById<View>(R.id.zhuxiao).performClick()
        confirm()
        assertTrue(settle { toast() == "注销失败" })
        assertEquals(7L, AccountManager.getUserId())
        // On success the screen signs the user out itself, since AccountManager.logOff leaves that
        // to the caller.
        server.answers["/api/user/log_off"] = """{"code":0,"data":true}"""
        fragment.requireView().findViewById<View>(R.id.zhuxiao).performClick()
        confirm()
        assertTrue(settle { toast() == "注销成功" })
        assertNull(AccountManager.getUserId())
        assertEquals("登录", fragment.text(R.id.bindOrLogin).text)
    }

    @Test
    fun logOutClearsTheUser() {
        signIn(vip = true)
        val (_, fragment) = settings()
        fragment.requireView().findViewById<View>(R.id.logout).performClick()
        confirm()
        assertEquals("退出登录成功", toast())
        assertNull(AccountManager.getUserId())
        // Already signed out, the tap toasts at once, with no dialog to confirm.
        fragment.requireView().findViewById<View>(R.id.logout).performClick()
        assertEquals("您未登录", toast())
    }

    @Test
    fun bindPhoneRefusesAMalformedNumberAndBindsAGoodOne() {
        signIn(vip = true, mobile = null)
        val (home, fragment) = settings()
        assertEquals("绑定手机", fragment.text(R.id.bindOrLogin).text)
        fragment.text(R.id.bindOrLogin).performClick()
        // Launches the exact intent the fragment started, so LogOnActivity opens in its binding
        // mode.
        val bind = launch(LogOnActivity::class.java, shadowOf(home).nextStartedActivity)
        // An empty number is refused before any request.
        bind.view<View>(R.id.formButton).performClick()
        assertEquals("请输入正确的手机号", toast())
        server.answers["/api/user/bind_phone"] = user(vip = true, mobile = "13912345678")
        bind.view<EditText>(R.id.input1).setText("13912345678")
        bind.view<View>(R.id.formButton).performClick()
        assertTrue(settle { toast() == "绑定成功" })
        // save on success pushes the bound number to userInfoData.
        assertEquals("13912345678", AccountManager.userInfoData.value?.user_mobile)
        assertTrue(server.requests["/api/user/bind_phone"]!!.contains("mobile=13912345678"))
    }

    @Test
    fun payingAnswersUnpaidAndASignedOutUserSignsInFirst() {
        // Signed out, buying first opens sign-in.
        val signedOut = launch(OpeningMemberActivity::class.java)
        signedOut.view<View>(R.id.formButton).performClick()
        assertEquals(LogOnActivity::class.java.name, shadowOf(signedOut).nextStartedActivity.component?.className)
        signIn(vip = false)
        // The order request succeeds, but no payment completes under test, so the user stays
        // non-VIP.
        server.answers["/api/order"] = """{"code":0,"data":"order-1"}"""
        val screen = launch(OpeningMemberActivity::class.java)
        screen.view<View>(R.id.formButton).performClick()
        assertTrue(settle { toast() == "支付未完成" })
        assertTrue(!AccountManager.isVip())
    }

    @Test
    fun feedbackIsSentAndEmptyTextRefused() {
        server.answers["/api/feedback"] = """{"code":0,"data":true}"""
        val screen = launch(SendFeedbackActivity::class.java)
        // Empty text is refused before any request.
        screen.view<View>(R.id.formButton).performClick()
        assertEquals("请输入反馈内容", toast())
        screen.view<EditText>(R.id.input1).setText("很好用")
        screen.view<View>(R.id.formButton).performClick()
        assertTrue(settle { screen.isFinishing })
        assertEquals("感谢您的反馈", toast())
        // The body is form-encoded, so the Chinese text arrives percent-encoded; only the key is
        // checked.
        assertTrue(server.requests["/api/feedback"]!!.contains("content="))
    }

    @Test
    fun clearingDefaultAppsClearsThisAppsChoices() {
        val pm = app.packageManager
        // Registers HomeActivity as a preferred VIEW handler, which the clean entry must clear to
        // a count of 0.
        pm.addPreferredActivity(android.content.IntentFilter(Intent.ACTION_VIEW), 0, null, android.content.ComponentName(app, HomeActivity::class.java))
        val (_, fragment) = settings()
        fragment.requireView().findViewById<View>(R.id.cleanDefOpen).performClick()
        assertEquals(app.getString(R.string.cleanSuccess), toast())
        assertEquals(0, pm.getPreferredActivities(ArrayList(), ArrayList(), app.packageName))
    }

    @Test
    fun floatSwitchIsKeptAndAboutShowsTheVersion() {
        // With overlays allowed, the switch shows the window, and a fresh screen finds the switch
        // still on.
        ShadowSettings.setCanDrawOverlays(true)
        launch(DesktopZSActivity::class.java).view<SwitchCompat>(R.id.formSwitch).performClick()
        assertNotNull(FloatWindow.view)
        assertTrue(launch(DesktopZSActivity::class.java).view<SwitchCompat>(R.id.formSwitch).isChecked)
        // Below Android M overlays are granted at install, and below O the window is a phone window.
        FloatWindow.set(app, false)
        ShadowSettings.setCanDrawOverlays(false)
        val switch = launch(DesktopZSActivity::class.java).view<SwitchCompat>(R.id.formSwitch)
        // SDK_INT is forced to 22 only for the click. finally sets it back to 35, so a failing
        // click does not leave later tests on 22.
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", 22)
        try {
            switch.performClick()
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", 35)
        }
        // On 22 the window is added despite canDrawOverlays being false, with type TYPE_PHONE.
        assertEquals(WindowManager.LayoutParams.TYPE_PHONE, (FloatWindow.view!!.layoutParams as WindowManager.LayoutParams).type)
        assertTrue(launch(AboutActivity::class.java).view<TextView>(R.id.formText).text.contains("版本 1.0"))
    }
}
