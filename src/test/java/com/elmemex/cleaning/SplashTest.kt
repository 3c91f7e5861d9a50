/*
 * Robolectric tests of the splash flow: the agreement dialog, the ad-config download and the
 * splash ad shown on return to the foreground. On a first start the dialog must be accepted. The
 * splash then stores slices of the /api/ad/config answer in SPUtil and moves on to home. On later
 * starts the dialog is skipped. BaseApplication.isFromStart is the shared flag that tells a cold
 * start from a return; the last test flips it and checks that it is false after the splash ad
 * closes.
 */
package com.elmemex.cleaning

import android.view.View
import com.elmemex.ad.SplashActivity
import com.elmemex.ad.SplashActivityAD
import com.elmemex.base.AgreementContentActivity
import com.elmemex.base.AgreementDialog
import com.elmemex.base.BaseApplication
import com.elmemex.base.WebViewActivity
import com.elmemex.base.util.SPUtil
import com.elmemex.cleaning.ui.activity.HomeActivity
import com.elmemex.cleaning.ui.activity.OpeningMemberActivity
import com.norritra.sign.AccountManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class SplashTest : AppTest() {
    /**
     * Config with start_page, clean_finished and a TouTiao key but no home_page slot.
     */
    private val config = """{"data":{"start_page":{"open_screen":{"status":true,"platform":"tt"}},
        "clean_finished":{"self_insert_screen":{"status":true}},"advertisement":{"kTouTiaoAppKey":"k1"}}}"""

    @Test
    fun firstStartStoresTheConfigAndGoesOn() {
        server.answers["/api/ad/config"] = config
        signIn(vip = true)
        // The refresh answer carries a new mobile, so the account refresh at start can be seen.
        server.answers["/api/user/info"] = user(vip = true, mobile = "13900000000")
        // setup() runs the splash through create, start and resume, which shows the agreement
        // dialog.
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.yes).performClick()
        assertEquals(HomeActivity::class.java.name, started(splash)?.component?.className)
        assertTrue(SPUtil.getInstance().getBoolean(AgreementDialog.AGREEMENT_KEY))
        // Each slot is stored as its own JSON text. A slot absent from the config is stored as the
        // string null, as the next check shows.
        assertEquals("""{"open_screen":{"status":true,"platform":"tt"}}""", SPUtil.getInstance().getString("start_page"))
        assertEquals("null", SPUtil.getInstance().getString("home_page"))
        assertEquals("k1", SPUtil.getInstance().getString("kTouTiaoAppKey"))
        // The config request names the app's package.
        assertTrue(server.requests["/api/ad/config"]!!.contains("package=com.elmemex.cleaning"))
        // The signed-in account was refreshed.
        settle { AccountManager.userInfoData.value?.user_mobile == "13900000000" }
        assertEquals("13900000000", AccountManager.userInfoData.value?.user_mobile)
    }

    @Test
    fun agreementLinksAndRefusal() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        val dialog = ShadowDialog.getLatestDialog()
        val text = dialog.findViewById<android.widget.TextView>(R.id.agreementContent).text as android.text.Spanned
        // Clicks every link span. The two links open AgreementContentActivity and WebViewActivity
        // in no fixed order, so they are compared as a set.
        text.getSpans(0, text.length, android.text.style.ClickableSpan::class.java).forEach { it.onClick(dialog.window!!.decorView) }
        assertEquals(
            setOf(AgreementContentActivity::class.java.name, WebViewActivity::class.java.name),
            List(2) { shadowOf(splash).nextStartedActivity.component?.className }.toSet()
        )
        // Refusing the agreement finishes the splash.
        dialog.findViewById<View>(R.id.no).performClick()
        assertTrue(splash.isFinishing)
        // With flag fuwu, the screen loads the bundled agreement.html into the WebView that is
        // content's first child.
        val agreement = launch(AgreementContentActivity::class.java, android.content.Intent(app, AgreementContentActivity::class.java).putExtra("agreement_flag", "fuwu"))
        assertEquals("file:///android_asset/agreement.html", shadowOf(agreement.window.decorView.findViewById<android.view.ViewGroup>(android.R.id.content).getChildAt(0) as android.webkit.WebView).lastLoadedUrl)
    }

    @Test
    fun laterStartSkipsTheDialogAndAFailedRequestKeepsOldSlots() {
        // Agreement already accepted and an old home_page slot stored. No config answer is set, so
        // the request fails.
        SPUtil.getInstance().putBoolean(AgreementDialog.AGREEMENT_KEY, true).also { SPUtil.getInstance().putString("home_page", "old") }
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        assertNull(ShadowDialog.getLatestDialog())
        // With nobody signed in, the splash goes to OpeningMemberActivity.
        assertEquals(OpeningMemberActivity::class.java.name, started(splash)?.component?.className)
        settle(500)
        // The failed config request leaves the stored slot as it was.
        assertEquals("old", SPUtil.getInstance().getString("home_page"))
    }

    @Test
    fun returnToForegroundShowsTheSplashAdButAColdStartDoesNot() {
        SPUtil.getInstance().putBoolean(AgreementDialog.AGREEMENT_KEY, true)
        val home = controller(HomeActivity::class.java)
        home.pause().stop()
        // With the flag true the restart counts as a cold start and opens nothing.
        BaseApplication.isFromStart = true
        home.restart().resume()
        assertNull(shadowOf(home.get()).nextStartedActivity)
        home.pause().stop()
        // With the flag false the restart is a return, and home opens SplashActivityAD.
        BaseApplication.isFromStart = false
        home.restart()
        assertEquals(SplashActivityAD::class.java.name, shadowOf(home.get()).nextStartedActivity.component?.className)
        val ad = controller(SplashActivityAD::class.java)
        // The ad screen finishes right away in the test.
        assertTrue(ad.get().isFinishing)
        ad.pause().stop().destroy()
        // The flag is still false after the ad screen is torn down.
        assertTrue(!BaseApplication.isFromStart)
        // Back on home, then a launcher start: the splash hands over to home and no splash ad opens.
        home.pause().stop().destroy()
        val splash = controller(SplashActivity::class.java).get()
        settle(300)
        // Drains every started intent: the only one is OpeningMemberActivity, with no splash ad.
        assertEquals(
            listOf(OpeningMemberActivity::class.java.name),
            generateSequence { shadowOf(splash).nextStartedActivity }.map { it.component?.className }.toList()
        )
    }
}
