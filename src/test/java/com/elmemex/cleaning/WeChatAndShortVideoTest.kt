/*
 * Robolectric tests of the chat-app cleaning screen and the short-video screen. Each test puts
 * files where a screen looks and signs in as VIP or not. It then checks grouping, selection, and
 * what clean leaves on disk. clean(key) opens the cleaning screen, with the key extra choosing
 * which app's files it lists, and waits only until the list has an adapter. The last test runs the
 * main looper step by step to see the screen while deletion is under way.
 */
package com.elmemex.cleaning

import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.elmemex.cleaning.adapter.ShortVideoAdapter
import com.elmemex.cleaning.adapter.WeAndQQCleanAdapter
import com.elmemex.cleaning.bean.ImageBean
import com.elmemex.cleaning.bean.TitleBean_Group
import com.elmemex.cleaning.ui.activity.OpeningMemberActivity
import com.elmemex.cleaning.ui.activity.ShortVideoDesActivity
import com.elmemex.cleaning.ui.activity.WeChatAndQQCleanActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

class WeChatAndShortVideoTest : AppTest() {
    private fun clean(key: String): Pair<WeChatAndQQCleanActivity, RecyclerView> {
        val screen = launch(WeChatAndQQCleanActivity::class.java, Intent(app, WeChatAndQQCleanActivity::class.java).putExtra("key", key))
        val list = screen.view<RecyclerView>(R.id.recyclerView)
        // The wait is for the adapter, not for rows, so an empty list is a valid outcome.
        settle { list.adapter != null }
        return screen to list
    }

    @Test
    fun weChatFilesByKindAreDeletedByAVip() {
        val files = listOf(
            storageFile("tencent/MicroMsg/image2/a.jpg", 100), storageFile("tencent/MicroMsg/video/b.mp4", 200),
            storageFile("Android/data/com.tencent.mm/cache/c.tmp", 300)
        )
        signIn(vip = true)
        val (screen, list) = clean("we_chat")
        // Three files of three kinds give the group ids 0, 1 and 2.
        assertEquals(listOf(0, 1, 2), (list.adapter as WeAndQQCleanAdapter).data.map { it.id })
        screen.view<View>(R.id.allSelector).performClick()
        screen.view<View>(R.id.clean).performClick()
        // The started screen receives the freed size: 100 + 200 + 300 = 600 bytes.
        assertEquals(600L, started(screen)!!.getLongExtra("file_size", 0))
        assertTrue(files.none { it.exists() })
    }

    @Test
    fun nonVipCleanDeletesNothingAndAnUnknownKeyShowsNothing() {
        val file = storageFile("tencent/QQfile_recv/a.doc")
        signIn(vip = false)
        val (screen, _) = clean("qq")
        screen.view<View>(R.id.allSelector).performClick()
        screen.view<View>(R.id.clean).performClick()
        // Without VIP, clean leads to the member screen and the file is not removed.
        assertEquals(OpeningMemberActivity::class.java.name, started(screen)?.component?.className)
        assertTrue(file.exists())
        // An unknown key still gives an adapter, but with no rows.
        assertEquals(0, clean("unknown").second.adapter!!.itemCount)
    }

    @Test
    fun headerChecksItsGroupAndUncheckingOneChildClearsIt() {
        // Both files are in the same cache folder, so they form a single section.
        storageFile("Android/data/com.tencent.mm/cache/c1.tmp")
        storageFile("Android/data/com.tencent.mm/cache/c2.mp4")
        val (_, list) = clean("we_chat")
        val adapter = list.adapter as WeAndQQCleanAdapter
        val section = adapter.data.single()
        // Row 0 is the section header; its select view checks every child.
        list.row(0).findViewById<View>(R.id.select).performClick()
        assertTrue(section.itemData.all { it.isCheck })
        list.row(1).findViewById<View>(R.id.imageSelect).performClick()
        assertFalse(section.groupData!!.isCheck)
        // A row that showed the video shows no video mark once it holds the other file.
        val video = section.itemData.indexOfFirst { it.format == "mp4" } + 1
        // One holder is bound twice, as a recycled holder would be.
        val holder = adapter.onCreateViewHolder(list, adapter.getItemViewType(1))
        adapter.onBindViewHolder(holder, video)
        adapter.onBindViewHolder(holder, 3 - video)
        assertEquals(View.GONE, holder.getView(R.id.foreground).visibility)
    }

    @Test
    fun shortVideosAreGroupedPerAppAndDeleted() {
        val aweme = storageFile("Android/data/com.ss.android.ugc.aweme/cache/v1.mp4", 100)
        val kuaishou = storageFile("Android/data/com.smile.gifmaker/cache/v2.mp4", 200)
        storageFile("Android/data/com.smile.gifmaker/cache/note.txt")
        signIn(vip = true)
        val screen = launch(ShortVideoDesActivity::class.java)
        val list = screen.view<RecyclerView>(R.id.recyclerView)
        val items = (list.adapter as ShortVideoAdapter).list
        // Four items are two app headers and two videos; note.txt is not listed.
        settle { items.size == 4 }
        // Apps with no videos add no group.
        assertEquals(listOf("抖音", "快手"), items.filterIsInstance<TitleBean_Group>().map { it.title })
        // The first video listed belongs to the first app's group.
        assertEquals(listOf(aweme.path), items.filterIsInstance<ImageBean>().take(1).map { it.absolutePath })
        // allChoose on the first header selects only that app's video.
        list.row(0).findViewById<View>(R.id.allChoose).performClick()
        screen.view<View>(R.id.clean).performClick()
        // Yes starts the deletion; no other main-thread task runs until the list is checked.
        val looper = shadowOf(Looper.getMainLooper()).apply { idle() }
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).callOnClick()
        // Exactly one queued task runs, so the deletion can start while the list refresh is still
        // pending.
        looper.runOneTask()
        // Waits up to 400 × 5 ms, 2 s of real time, for the file to go, without running the
        // looper.
        repeat(400) { if (aweme.exists()) Thread.sleep(5) }
        // While it deletes, the shown list stays as it is and a second tap only says so.
        assertEquals(4, items.size)
        screen.view<View>(R.id.clean).performClick()
        assertEquals(app.getString(R.string.runDelete), ShadowToast.getTextOfLatestToast())
        // Once the looper runs, the deleted video and its header leave the list, so 4 items become
        // 2.
        assertTrue(settle { items.size == 2 })
        assertFalse(aweme.exists())
        assertTrue(kuaishou.exists())
    }
}
