/*
 * Robolectric tests of the storage scan's picture and APK findings and of two screens that delete
 * found pictures. scan() starts the scan the way the app does, by launching HomeActivity. It then
 * waits up to 8 s for FileManager.isComplete, after which the results sit in FileContainer's
 * shared lists. The first test also registers a NextFileCallback and checks the per-file events
 * and that complete comes last. The other tests delete pictures from PhotoCleanActivity and
 * CachePhotoActivity, and check the toast when clean is tapped before any scan has run.
 */
package com.elmemex.cleaning

import android.os.Environment
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.elmemex.cleaning.bean.FileBean
import com.elmemex.cleaning.file.FileContainer
import com.elmemex.cleaning.file.FileManager
import com.elmemex.cleaning.file.FileType
import com.elmemex.cleaning.file.NextFileCallback
import com.elmemex.cleaning.ui.activity.CachePhotoActivity
import com.elmemex.cleaning.ui.activity.HomeActivity
import com.elmemex.cleaning.ui.activity.PhotoCleanActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowToast
import java.io.File

class PhotoScanTest : AppTest() {
    /** The app's own start of the storage scan, run to its end. */
    private fun scan() {
        grantStorage()
        launch(HomeActivity::class.java)
        assertTrue(settle(8000) { FileManager.isComplete() })
    }

    @Test
    fun scanFindsGarbageImagesAndApksAndTellsCallbacks() {
        // Only a.jpg and b.png are expected as pictures; c.jpg under DCIM and d.txt are expected
        // to be left out.
        storageFile(".thumbnails/a.jpg")
        storageFile("Android/data/x/cache/b.png")
        storageFile("DCIM/c.jpg")
        storageFile("cache/d.txt")
        // Copies the build's resources package, whose package name is the app's own, as an APK.
        // bad.apk below is a plain file, expected with isInstall false.
        File("target/resources.ap_").copyTo(File(Environment.getExternalStorageDirectory(), "Download/app.apk"))
        storageFile("Download/bad.apk")
        val events = ArrayList<String>()
        // onNextFiles is ignored; only single-file events and completion are recorded.
        val callback = object : NextFileCallback {
            override fun onNextFile(type: FileType, fileBean: FileBean) {
                events += "$type " + File(fileBean.absolutePath).name
            }

            override fun onNextFiles(type: FileType, fileBeans: List<FileBean>) {}

            override fun onComplete() {
                events += "complete"
            }
        }
        // The callback is registered with the shared FileManager and removed after the scan, so it
        // does not outlive this test.
        FileManager.addCallBack(callback)
        scan()
        FileManager.removeCallBack(callback)
        assertEquals(setOf("a.jpg", "b.png"), FileContainer.photoFileList.map { File(it.absolutePath).name }.toSet())
        // The picture count matches the two pictures in the list.
        assertEquals(2, FileContainer.cachePhotoCount.value)
        assertEquals(
            mapOf("app.apk" to true, "bad.apk" to false),
            FileContainer.apkFileList.associate { File(it.absolutePath).name to it.isInstall }
        )
        assertEquals("com.elmemex.cleaning", FileContainer.apkFileList.single { it.isInstall }.packageName)
        // Events are named by FileType's toString, for example garbageImage and apk.
        assertTrue(events.contains("garbageImage a.jpg") && events.contains("apk bad.apk"))
        assertEquals("complete", events.last())
    }

    @Test
    fun photoCleanDeletesTheFoundPictures() {
        val files = listOf(storageFile(".thumbnails/a.jpg", 100), storageFile("cache/b.png", 200))
        signIn(vip = true)
        scan()
        val screen = launch(PhotoCleanActivity::class.java)
        // Both pictures found by the scan are counted on the screen.
        assertEquals("2", screen.view<TextView>(R.id.garbageNum).text)
        screen.view<View>(R.id.clean).performClick()
        confirm()
        // The started screen receives the number of deleted pictures, 2.
        assertEquals(2, started(screen)!!.getIntExtra("photo_count_k", 0))
        assertTrue(files.none { it.exists() })
        // The deleted pictures leave the scan's results.
        assertEquals(0, FileContainer.cachePhotoCount.value)
    }

    @Test
    fun cleanWhileTheScanRunsShowsTheToastAndDeletesNothing() {
        val file = storageFile(".thumbnails/a.jpg")
        signIn(vip = true)
        // No scan has run in this test, so clean meets the scanning state.
        val screen = launch(PhotoCleanActivity::class.java)
        screen.view<View>(R.id.clean).performClick()
        assertEquals(app.getString(R.string.scanning), ShadowToast.getTextOfLatestToast())
        assertTrue(file.exists())
    }

    @Test
    fun cachePhotoScreenDeletesTheCheckedPictures() {
        val files = listOf(storageFile(".thumbnails/a.jpg"), storageFile("cache/b.png"))
        signIn(vip = true)
        scan()
        val screen = launch(CachePhotoActivity::class.java)
        // Row 0's allChoose toggles the whole group before cleaning.
        screen.view<RecyclerView>(R.id.recyclerView).row(0).findViewById<View>(R.id.allChoose).performClick()
        screen.view<View>(R.id.clean).performClick()
        confirm()
        // The list empties after the delete finishes, so settle polls for it.
        assertTrue(settle { FileContainer.photoFileList.isEmpty() })
        assertTrue(files.none { it.exists() })
    }
}
