/*
 * Robolectric tests of the app-list screen AppActivity2, built on AppTest's helpers. The first
 * test installs three packages and checks that the adapter lists them in descending order of the
 * number passed to install. It then chooses the top two rows and checks that the clean button
 * sends one ACTION_DELETE per chosen package. The second test sends package-removed and
 * package-added broadcasts and checks that the list follows them. It also checks that removing the
 * only chosen app hides the clean button.
 */
package com.elmemex.cleaning

import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.elmemex.cleaning.adapter.AppAdapter_
import com.elmemex.cleaning.ui.activity.AppActivity2
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class AppManagerTest : AppTest() {
    /**
     * Returns the screen and its list so tests can read the adapter's data directly.
     */
    private fun apps(): Pair<AppActivity2, RecyclerView> {
        val screen = launch(AppActivity2::class.java)
        return screen to screen.view(R.id.recyclerView)
    }

    /**
     * Reads the adapter's backing list rather than the row views, so order checks do not depend on
     * layout.
     */
    private val RecyclerView.packages get() = (adapter as AppAdapter_).apps.map { it.packageName }

    @Test
    fun appsAreListedLargestFirstAndTheChosenOnesUninstalled() {
        install("com.a.small", 1000)
        install("com.b.big", 3000)
        install("com.c.mid", 2000)
        val (screen, list) = apps()
        // The list loads asynchronously; settle waits until all three rows are there.
        settle { list.adapter!!.itemCount == 3 }
        assertEquals(listOf("com.b.big", "com.c.mid", "com.a.small"), list.packages)
        // With no storage stats the sizes stay 0 and the apps still list.
        assertTrue((list.adapter as AppAdapter_).apps.all { it.appBytes == 0L && it.cacheBytes == 0L })
        list.row(0).findViewById<View>(R.id.appChoose).performClick()
        list.row(1).findViewById<View>(R.id.appChoose).performClick()
        val clean = screen.view<TextView>(R.id.clean)
        // The label counts the chosen apps: two taps give 卸载(2).
        assertEquals("卸载(2)", clean.text)
        clean.performClick()
        // Each nextStartedActivity call takes one intent off the queue. The order of the two is
        // not fixed, so packages are compared as a set.
        val requests = List(2) { shadowOf(screen).nextStartedActivity }
        assertTrue(requests.all { it.action == Intent.ACTION_DELETE })
        assertEquals(setOf("package:com.b.big", "package:com.c.mid"), requests.map { it.dataString }.toSet())
    }

    @Test
    fun theListFollowsPackagesRemovedAndAdded() {
        install("com.a.app", 2000)
        install("com.b.app", 1000)
        val (screen, list) = apps()
        settle { list.adapter!!.itemCount == 2 }
        list.row(0).findViewById<View>(R.id.appChoose).performClick()
        // The package is deleted from the shadow package manager first, so a reload after the
        // broadcast no longer finds it.
        shadowOf(app.packageManager).deletePackage("com.a.app")
        app.sendBroadcast(Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.a.app")))
        settle { list.adapter!!.itemCount == 1 }
        assertEquals(listOf("com.b.app"), list.packages)
        // The only chosen app is gone, so nothing is chosen and the clean button hides.
        assertEquals(View.GONE, screen.view<View>(R.id.clean).visibility)
        install("com.c.new", 5000)
        app.sendBroadcast(Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.c.new")))
        settle { list.adapter!!.itemCount == 2 }
        // The new app's 5000 sorts it ahead of the remaining 1000.
        assertEquals(listOf("com.c.new", "com.b.app"), list.packages)
    }
}
