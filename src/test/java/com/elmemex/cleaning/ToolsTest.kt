/*
 * Robolectric tests of the file tools reached from the home screen. Each test places files on
 * external storage with storageFile, optionally signs in or sets storage access, opens one tool
 * screen, and checks its title count, grouping or what deletion leaves on disk. Scanning finishes
 * asynchronously, so loaded treats a non-empty list together with a counted title as the sign that
 * loading is done. File ages are set against the clock when the test class is created.
 */
package com.elmemex.cleaning

import android.app.Activity
import android.content.Intent
import android.os.Environment
import android.provider.Settings
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.children
import androidx.recyclerview.widget.RecyclerView
import com.elmemex.cleaning.adapter.CheckSectionAdapter
import com.elmemex.cleaning.adapter.LoadingPhotoAndFileAdapter
import com.elmemex.cleaning.bean.ApkBean
import com.elmemex.cleaning.file.FileContainer
import com.elmemex.cleaning.file.FileManager
import com.elmemex.cleaning.ui.activity.AllFileActivity
import com.elmemex.cleaning.ui.activity.ApkActivity
import com.elmemex.cleaning.ui.activity.AppActivity2
import com.elmemex.cleaning.ui.activity.BigFileActivity
import com.elmemex.cleaning.ui.activity.CommonlyActivity
import com.elmemex.cleaning.ui.activity.DocActivity
import com.elmemex.cleaning.ui.activity.HomeActivity
import com.elmemex.cleaning.ui.activity.LatelyFileActivity
import com.elmemex.cleaning.ui.activity.MusicActivity
import com.elmemex.cleaning.ui.activity.OpeningMemberActivity
import com.elmemex.cleaning.ui.activity.PhotoManagerActivity
import com.elmemex.cleaning.ui.activity.QQAndWeFileActivity
import com.elmemex.cleaning.ui.activity.VideoManagerActivity
import com.elmemex.cleaning.ui.fragment.VideoManagerFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowStatFs
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.io.RandomAccessFile

class ToolsTest : AppTest() {
    /**
     * One day in milliseconds, 86,400,000.
     */
    private val day = 24 * 3600 * 1000L
    /**
     * 400 days back, far beyond the 60-day file used for the middle age group.
     */
    private val old = System.currentTimeMillis() - 400 * day

    private fun Activity.title() = view<TextView>(R.id.baseTitle).text.toString()

    /** The screen once its file list has finished loading. */
    private fun <A : Activity> loaded(cls: Class<A>, intent: Intent? = null): A = launch(cls, intent).also {
        // A title with "(" carries the count; if settle runs out after 3000 ms, the caller's
        // assertions see the partial state.
        settle { (it.view<RecyclerView>(R.id.recyclerView).adapter?.itemCount ?: 0) > 0 && it.title().contains("(") }
    }

    @Test
    fun aToolTileAsksStorageAccessThenOpensItsScreen() {
        // With access denied, the tile first sends the user to the system settings screen. After
        // access is granted, the pause and resume lead to the tool screen.
        grantStorage(false)
        val home = controller(HomeActivity::class.java)
        // The tool tiles sit on the tab at index 1.
        home.get().view<LinearLayout>(R.id.tabs).getChildAt(1).performClick()
        home.get().view<View>(R.id.video).performClick()
        assertEquals(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, shadowOf(home.get()).nextStartedActivity.action)
        grantStorage()
        home.pause().resume()
        assertEquals(VideoManagerActivity::class.java.name, shadowOf(home.get()).nextStartedActivity.component?.className)
    }

    @Test
    fun commonlyScreenShowsTheUsedShareOfStorage() {
        // 100 blocks with 25 free and 25 available means 75 of 100 are in use, hence 75%.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100, 25, 25)
        val screen = launch(CommonlyActivity::class.java)
        assertEquals("75%", screen.view<TextView>(R.id.phoneProgressText).text)
        screen.view<View>(R.id.sdStorage).performClick()
        // No SD card is present here, so the tile only shows a toast.
        assertEquals(app.getString(R.string.notSdStorage), ShadowToast.getTextOfLatestToast())
        // Each click's intent is taken from the queue before the next click, so each check sees
        // only its own tile's launch.
        for ((id, screenClass) in listOf(R.id.apk to ApkActivity::class.java, R.id.app to AppActivity2::class.java, R.id.latelyBg to LatelyFileActivity::class.java)) {
            screen.view<View>(id).performClick()
            assertEquals(screenClass.name, shadowOf(screen).nextStartedActivity.component?.className)
        }
    }

    @Test
    fun videosAreGroupedByAgeAndTheCutOffGoesToTheOlderGroup() {
        storageFile("Movies/new.mp4")
        storageFile("Movies/mid.mp4", modified = System.currentTimeMillis() - 60 * day)
        storageFile("Movies/old.avi", modified = old)
        storageFile("Movies/a.txt")
        // Only create runs first, so the fragment exists and its private cut-off can be read
        // before the scan starts in start.
        val controller = Robolectric.buildActivity(VideoManagerActivity::class.java).create()
        val fragment = controller.get().supportFragmentManager.fragments.single() as VideoManagerFragment
        val cut = VideoManagerFragment::class.java.getDeclaredField("aMonthAgo").apply { isAccessible = true }.getLong(fragment)
        // A file dated exactly at the cut-off shows which side of the boundary is inclusive.
        storageFile("Movies/edge.mp4", modified = cut)
        controller.start().resume().visible()
        // new, mid, old.avi and edge count as videos; a.txt does not, giving 4.
        assertTrue(settle { controller.get().title() == "视频(4)" })
        // new is alone in the first group, mid and edge share the second, and old.avi falls in the
        // third, so the edge file sits with the older group.
        assertEquals(listOf(1, 2, 1), fragment.adapter!!.data.map { it.itemData.size })
    }

    @Test
    fun photoManagerFindsTheCameraAndPicturePhotos() {
        storageFile("DCIM/Camera/p.jpg")
        storageFile("Pictures/q.png")
        storageFile("DCIM/r.txt")
        storageFile("Download/s.jpg")
        // Only the camera and picture files match: r.txt is no image, and the Download folder's
        // jpg is not among the places scanned.
        assertEquals("相册(2)", loaded(PhotoManagerActivity::class.java).title())
    }

    @Test
    fun qqFilesAreShownByKindWithTheirCounts() {
        storageFile("tencent/QQ_Images/a.jpg")
        storageFile("tencent/QQfile_recv/b.mp4")
        storageFile("tencent/QQfile_recv/c.avi")
        storageFile("tencent/QQfile_recv/d.pdf")
        val screen = launch(QQAndWeFileActivity::class.java, Intent(app, QQAndWeFileActivity::class.java).putExtra("key", "qq"))
        val tabs = screen.view<LinearLayout>(R.id.tabs)
        // The video tab keeps only mp4 files.
        val expected = listOf("图片(1)", "视频(1)", "文档(1)")
        settle { tabs.children.map { (it as TextView).text.toString() }.toList() == expected }
        assertEquals(expected, tabs.children.map { (it as TextView).text.toString() }.toList())
    }

    @Test
    fun selectAllChecksEveryGroupClearingOneFileClearsItAndANonVipDeletesNothing() {
        // One file is new and two are old, which gives two groups with three files in all.
        val files = listOf(storageFile("Music/a.mp3"), storageFile("Music/b.mp3", modified = old), storageFile("Music/c.mp3", modified = old))
        signIn(vip = false)
        val screen = loaded(MusicActivity::class.java)
        val list = screen.view<RecyclerView>(R.id.recyclerView)
        val all = screen.view<View>(R.id.allSelector)
        all.performClick()
        // Select all checks every group header, and the button then counts all three files.
        assertTrue((list.adapter as LoadingPhotoAndFileAdapter).data.all { it.groupData!!.isCheck })
        assertEquals("删除文件(3)", screen.view<TextView>(R.id.clean).text)
        // The older group was unfolded at the end of the scan: its first file follows the three headers.
        list.row(3).findViewById<View>(R.id.fileSelectRoot).performClick()
        // Clearing one file also clears the select-all mark.
        assertFalse(all.isSelected)
        // Ticking it again makes every group whole.
        list.row(3).findViewById<View>(R.id.fileSelectRoot).performClick()
        assertTrue(all.isSelected)
        // A non-VIP tap on delete opens the member screen instead, and every file stays on disk.
        screen.view<View>(R.id.clean).performClick()
        assertEquals(OpeningMemberActivity::class.java.name, started(screen)?.component?.className)
        assertTrue(files.all { it.exists() })
    }

    @Test
    fun musicIsFoundAndDeletedByAVip() {
        val music = storageFile("Music/a.mp3")
        storageFile("Music/b.txt")
        signIn(vip = true)
        val screen = loaded(MusicActivity::class.java)
        assertEquals("音乐(1)", screen.title())
        screen.view<View>(R.id.allSelector).performClick()
        screen.view<View>(R.id.clean).performClick()
        // confirm taps the dialog's positive button; the deletion may complete later, so settle
        // waits for the file to go.
        confirm()
        assertTrue(settle { !music.exists() })
    }

    @Test
    fun documentsBigAndRecentFilesAreKeptByTheirRules() {
        // The pdf counts as a document and the mp3 does not.
        storageFile("docs/a.pdf", modified = old)
        storageFile("docs/a.mp3", modified = old)
        storageFile("recent.dat")
        // big.bin is exactly 10 MiB (10,485,760 bytes) and almost.bin is one byte less, and only
        // one big file is listed. setLength makes the files without writing their content.
        for ((name, size) in listOf("big.bin" to 10L * 1024 * 1024, "almost.bin" to 10L * 1024 * 1024 - 1)) {
            RandomAccessFile(File(Environment.getExternalStorageDirectory(), name), "rw").use { it.setLength(size) }
            // Every file except recent.dat is dated old, so recent.dat is the one recent file.
            File(Environment.getExternalStorageDirectory(), name).setLastModified(old)
        }
        assertEquals("文档(1)", loaded(DocActivity::class.java).title())
        assertEquals("大文件(1)", loaded(BigFileActivity::class.java).title())
        assertEquals("最近文件(1)", loaded(LatelyFileActivity::class.java).title())
    }

    @Test
    fun allFilesEntersAFolderAndGoesBack() {
        storageFile("Docs/x.txt")
        storageFile("y.txt")
        File(Environment.getExternalStorageDirectory(), "Empty").mkdirs()
        val screen = launch(AllFileActivity::class.java)
        val list = screen.view<RecyclerView>(R.id.recyclerView)
        fun names() = (0 until list.adapter!!.itemCount).map { list.row(it).findViewById<TextView>(R.id.title).text.toString() }
        // The empty folder is listed like any other entry.
        assertEquals(listOf("Docs", "Empty", "y.txt"), names())
        list.row(0).performClick()
        assertEquals(listOf("x.txt"), names())
        // Back returns to the root list rather than closing the screen.
        screen.onBackPressed()
        assertEquals(listOf("Docs", "Empty", "y.txt"), names())
        list.row(1).performClick()
        // Entering the empty folder leaves zero rows.
        assertEquals(0, list.adapter!!.itemCount)
    }

    @Test
    fun apksAreSplitAndDeleted() {
        // The build's resource package serves as a readable APK, while bad.apk is 1000 zero bytes.
        File("target/resources.ap_").copyTo(File(Environment.getExternalStorageDirectory(), "app.apk"))
        val bad = storageFile("bad.apk")
        signIn(vip = true)
        grantStorage()
        launch(HomeActivity::class.java)
        // The APK list comes from the scan that the home screen runs through FileManager, so the
        // test waits up to 8000 ms for it to complete.
        settle(8000) { FileManager.isComplete() }
        val screen = launch(ApkActivity::class.java)
        val list = screen.view<RecyclerView>(R.id.recyclerView)
        val adapter = list.adapter as CheckSectionAdapter<ApkBean>
        // Two sections with one file each: the readable APK has isInstall true and bad.apk has
        // false.
        assertEquals(listOf(listOf(true), listOf(false)), adapter.data.map { s -> s.itemData.map { it.isInstall } })
        // With both sections open, rows are header, file, header, file, so row 3 is bad.apk.
        list.row(3).findViewById<View>(R.id.fileSelectRoot).performClick()
        screen.view<View>(R.id.clean).performClick()
        // The file is checked right after the tap, with no dialog or looper run in between.
        assertFalse(bad.exists())
        // After the deletion, the shared FileContainer list keeps only the readable APK.
        assertEquals(listOf(true), FileContainer.apkFileList.map { it.isInstall })
    }
}
