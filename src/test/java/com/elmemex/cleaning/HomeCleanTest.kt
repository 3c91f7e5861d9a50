/*
 * Robolectric tests of the junk clean on home's CleanFragment. scanned() grants storage, installs
 * WeChat's package and taps clean to start the scan. It then waits up to 8 s for the description
 * view, which appears when the scan ends. The tests check how the scan sorts files into cache,
 * residue and a third section, and that a VIP clean deletes them and passes the total to the
 * completion screen. They also check that a non-VIP is sent to membership, the denied-permission
 * path and the details screen's result. Two lifecycle races are covered: a completion countdown
 * cut short, and sizes arriving after home is destroyed.
 */
package com.elmemex.cleaning

import android.view.View
import android.widget.TextView
import com.elmemex.ad.CompleteAdActivity
import com.elmemex.base.util.SPUtil
import com.elmemex.cleaning.ui.activity.CleanActivity
import com.elmemex.cleaning.ui.activity.CompleteActivity
import com.elmemex.cleaning.ui.activity.HomeActivity
import com.elmemex.cleaning.ui.activity.OpeningMemberActivity
import com.elmemex.cleaning.ui.activity.WeChatAndQQCleanActivity
import com.elmemex.cleaning.ui.fragment.CleanFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

class HomeCleanTest : AppTest() {
    /**
     * Lies under WeChat's data folder; scanned() installs that package, so the file counts as
     * cache.
     */
    private val cache = "Android/data/com.tencent.mm/cache/a.tmp"
    /**
     * Taobao is never installed, so this file counts as residue.
     */
    private val residue = "Android/data/com.taobao.taobao/cache/b.tmp"

    private fun CleanFragment.v(id: Int) = requireView().findViewById<View>(id)

    /** Home with its clean tab, the scan run to its end. */
    private fun scanned(): Pair<HomeActivity, CleanFragment> {
        grantStorage()
        install("com.tencent.mm", label = "微信")
        val home = launch(HomeActivity::class.java)
        val fragment = home.supportFragmentManager.fragments.filterIsInstance<CleanFragment>().single()
        fragment.v(R.id.clean).performClick()
        // Asserted, so a scan that does not finish in 8000 ms fails here rather than at a later
        // check.
        assertTrue(settle(8000) { fragment.v(R.id.description).visibility == View.VISIBLE })
        return home to fragment
    }

    @Test
    fun scanFindsCacheAndResidueAndAVipCleanDeletesThem() {
        // The sizes add up to 2000 + 3000 + 500 = 5500, the total checked below. The GDTDOWNLOAD
        // file lands in the third section.
        val files = listOf(storageFile(cache, 2000), storageFile(residue, 3000), storageFile("GDTDOWNLOAD/ad.tmp", 500))
        signIn(vip = true)
        val (home, fragment) = scanned()
        // Sections read from the fragment's static data: index 0 is cache, 1 is residue, 2 holds
        // the GDTDOWNLOAD file.
        val sections = CleanFragment.adapterData!!
        assertEquals(listOf("com.tencent.mm"), sections[0].itemData.map { it.packageName })
        // Residue is only what belongs to apps that are not installed.
        assertEquals(listOf("com.taobao.taobao"), sections[1].itemData.map { it.packageName })
        assertEquals(500L, sections[2].itemData.single().size)
        // The size view holds only the number, so it is compared with the part of
        // formatFileSize(5500) before the first space.
        assertEquals(android.text.format.Formatter.formatFileSize(app, 5500).split(" ")[0], (fragment.v(R.id.sizeNumber) as TextView).text)
        fragment.v(R.id.clean).performClick()
        // The clean starts the completion screen with file_size set to the 5500 total.
        val complete = started(home)!!
        assertEquals(5500L, complete.getLongExtra("file_size", 0))
        // Deletion finishes after the click returns, so settle polls until all three files are
        // gone.
        assertTrue(settle { files.none { it.exists() } })
        // The completion screen is launched with that same intent; its weChat entry opens a screen
        // with key we_chat.
        val screen = launch(CompleteActivity::class.java, complete)
        screen.findViewById<View>(R.id.weChat).performClick()
        assertEquals("we_chat", shadowOf(screen).nextStartedActivity.getStringExtra("key"))
    }

    @Test
    fun deniedPermissionToastsAndDoesNotScan() {
        grantStorage(false)
        // controller rather than launch, so the test can drive pause and resume itself.
        val home = controller(HomeActivity::class.java)
        val fragment = home.get().supportFragmentManager.fragments.filterIsInstance<CleanFragment>().single()
        fragment.v(R.id.clean).performClick()
        // Without permission, tapping clean opens the all-files access settings page.
        assertEquals(android.provider.Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, shadowOf(home.get()).nextStartedActivity.action)
        // Coming back from settings with the permission still denied shows the toast.
        home.pause().resume()
        assertEquals("您拒绝了权限", ShadowToast.getTextOfLatestToast())
        // Within 500 ms no scan may have produced the description.
        assertFalse(settle(500) { fragment.v(R.id.description).visibility == View.VISIBLE })
    }

    @Test
    fun leavingTheCompletionScreenBeforeItsCountdownEndsOpensNoInterstitial() {
        // The clean_finished slot with self_insert_screen on makes an interstitial eligible.
        SPUtil.getInstance().putString("clean_finished", """{"self_insert_screen":{"status":true}}""")
        // The static ad list is cleared and given one view, so an ad is ready to show.
        CompleteAdActivity.adViews.apply { clear(); add(View(app)) }
        // Left while the countdown runs; Robolectric's visible() would run it to its end.
        val screen = Robolectric.buildActivity(CompleteActivity::class.java, CompleteActivity.getIntent(app, 5500L)).create().start().resume()
        // Torn down before the countdown ends, so nothing may be started.
        screen.pause().stop().destroy()
        assertNull(shadowOf(screen.get()).nextStartedActivity)
    }

    @Test
    fun sizesTheScanReportsAfterHomeIsGoneAreDropped() {
        grantStorage()
        storageFile(cache)
        install("com.tencent.mm")
        val home = controller(HomeActivity::class.java)
        val fragment = home.get().supportFragmentManager.fragments.filterIsInstance<CleanFragment>().single()
        fragment.v(R.id.clean).performClick()
        // The scan posts its sizes to the main thread, which runs them only once home is gone.
        Thread.sleep(500)
        // Home is destroyed before the main looper runs the posted sizes.
        home.destroy()
        // No assertion follows: the test fails only if delivering the sizes to the destroyed home
        // throws.
        settle(300)
    }

    @Test
    fun nonVipCleanOpensMembershipAndDeletesNothing() {
        val file = storageFile(cache)
        signIn(vip = false)
        val (home, fragment) = scanned()
        fragment.v(R.id.clean).performClick()
        // A non-VIP clean opens OpeningMemberActivity instead of deleting.
        assertEquals(OpeningMemberActivity::class.java.name, started(home)?.component?.className)
        // Gives any deletion time to run; the file must still exist afterwards.
        settle(300)
        assertTrue(file.exists())
    }

    @Test
    fun detailsCleanReturnsIsCleanWhichResetsHome() {
        val file = storageFile(cache)
        signIn(vip = true)
        val (home, fragment) = scanned()
        // Tapping the description opens CleanActivity, and home waits for its result.
        fragment.v(R.id.description).performClick()
        val request = started(home)!!
        assertEquals(CleanActivity::class.java.name, request.component?.className)
        val details = launch(CleanActivity::class.java, request)
        val list = details.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.recyclerView)
        // Row 0 holds the allChoose toggle and row 1 the WeChat entry, labelled 微信 by install.
        assertEquals("微信", list.row(1).findViewById<TextView>(R.id.title).text)
        // With nothing checked, clean deletes nothing and stays.
        list.row(0).findViewById<View>(R.id.allChoose).performClick()
        details.findViewById<View>(R.id.clean).performClick()
        assertFalse(settle(300) { details.isFinishing })
        assertTrue(file.exists())
        // The second tap checks everything again, so the clean now deletes and closes the screen.
        list.row(0).findViewById<View>(R.id.allChoose).performClick()
        details.findViewById<View>(R.id.clean).performClick()
        assertTrue(settle { details.isFinishing })
        assertFalse(file.exists())
        assertEquals(CleanFragment.isClean, shadowOf(details).resultCode)
        // The result is delivered to home by hand; home then hides the description until the next
        // scan.
        shadowOf(home).receiveResult(request, CleanFragment.isClean, null)
        assertEquals(View.INVISIBLE, fragment.v(R.id.description).visibility)
    }
}
