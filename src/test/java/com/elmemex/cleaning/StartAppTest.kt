/*
 * Drives one Robolectric run from SplashActivity through each activity it starts, and asserts that
 * the last screen reached is HomeActivity. The loop leans on AppTest: settle advances the main
 * looper, and started waits for and takes the next launch intent. Each pass records the activity's
 * simple name, saves a screenshot, taps yes on any showing dialog, and builds the next activity
 * from the intent the current one started. The controller of the previous activity is torn down
 * only after its successor is set up.
 */
package com.elmemex.cleaning

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import com.elmemex.ad.SplashActivity
import com.elmemex.base.retrofitnet.HttpUtils
import com.elmemex.cleaning.ui.activity.HomeActivity
import com.elmemex.cleaning.ui.activity.OpeningMemberActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.io.File

/**
 * Starts the app as Android does: the launcher activity, the agreement accepted, the clock run
 * until the splash hands over, then each started activity followed. Every screen reached is
 * printed and saved as a PNG under target/screens. With -Dapi.url the app talks to that server.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartAppTest : AppTest() {
    @Test
    fun start() {
        // Only HttpUtils moves to the given server; NetworkUtil.redirect still points at the
        // MockServer set up in AppTest's @Before.
        System.getProperty("api.url")?.let { HttpUtils.baseUrl = it }
        val reached = ArrayList<String>()
        // The wildcard type lets the same variable hold controllers of the different activity
        // classes met on the way.
        var controller: ActivityController<out Activity> = Robolectric.buildActivity(SplashActivity::class.java).setup()
        var activity: Activity = controller.get()
        settle(500)
        // At most five screens are recorded, so a chain that keeps starting activities still ends,
        // and the assertion reads the fifth name.
        while (reached.size < 5) {
            reached += activity.javaClass.simpleName
            screenshot(activity, reached.size)
            // A showing dialog with no view of that id is passed over by the null chain and stays
            // open.
            ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.findViewById<View>(R.id.yes)?.performClick()
            var next = started(activity)
            // If the member screen starts nothing by itself within settle's 3000 ms, its back view
            // is tapped and the wait is repeated.
            if (next == null && activity is OpeningMemberActivity) {
                activity.findViewById<View>(R.id.baseBack).performClick()
                next = started(activity)
            }
            if (next == null) break
            val previous = controller
            // The intent is passed on so its extras reach the new activity; an intent with no
            // component throws at component!!.
            controller = Robolectric.buildActivity(Class.forName(next.component!!.className) as Class<Activity>, next).setup()
            // Only an activity that finished itself is destroyed; one still alive keeps its
            // controller's state.
            if (activity.isFinishing) previous.pause().stop().destroy()
            activity = controller.get()
            settle(500)
        }
        assertEquals(HomeActivity::class.java.simpleName, reached.last())
    }

    /**
     * Draws the decor view at a fixed 1080x1920, then the latest showing dialog centred on top: a
     * dialog measured at 900x600 is shifted by (90, 660).
     */
    private fun screenshot(activity: Activity, index: Int) {
        val view = activity.window.decorView
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        view.layout(0, 0, 1080, 1920)
        val bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        view.draw(canvas)
        ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.window?.decorView?.let {
            it.measure(View.MeasureSpec.makeMeasureSpec(960, View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(1800, View.MeasureSpec.AT_MOST))
            it.layout(0, 0, it.measuredWidth, it.measuredHeight)
            canvas.translate((1080f - it.measuredWidth) / 2, (1920f - it.measuredHeight) / 2)
            it.draw(canvas)
        }
        // The index prefix keeps the files in visit order and distinct when the same activity is
        // reached twice.
        val file = File("target/screens/$index-${activity.javaClass.simpleName}.png")
        file.parentFile.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screen $index: ${activity.javaClass.name} -> $file")
    }
}
