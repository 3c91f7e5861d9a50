package com.elmemex.cleaning

import android.content.Intent
import android.view.View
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

class WeChatAndShortVideoTest : AppTest() {
    private fun clean(key: String): Pair<WeChatAndQQCleanActivity, RecyclerView> {
        val screen = launch(WeChatAndQQCleanActivity::class.java, Intent(app, WeChatAndQQCleanActivity::class.java).putExtra("key", key))
        val list = screen.view<RecyclerView>(R.id.recyclerView)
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
        assertEquals(listOf(0, 1, 2), (list.adapter as WeAndQQCleanAdapter).data.map { it.id })
        screen.view<View>(R.id.allSelector).performClick()
        screen.view<View>(R.id.clean).performClick()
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
        assertEquals(OpeningMemberActivity::class.java.name, started(screen)?.component?.className)
        assertTrue(file.exists())
        assertEquals(0, clean("unknown").second.adapter!!.itemCount)
    }

    @Test
    fun headerChecksItsGroupAndUncheckingOneChildClearsIt() {
        storageFile("Android/data/com.tencent.mm/cache/c1.tmp")
        storageFile("Android/data/com.tencent.mm/cache/c2.tmp")
        val (_, list) = clean("we_chat")
        val section = (list.adapter as WeAndQQCleanAdapter).data.single()
        list.row(0).findViewById<View>(R.id.select).performClick()
        assertTrue(section.itemData.all { it.isCheck })
        list.row(1).findViewById<View>(R.id.imageSelect).performClick()
        assertFalse(section.groupData!!.isCheck)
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
        settle { items.size == 4 }
        // Apps with no videos add no group.
        assertEquals(listOf("抖音", "快手"), items.filterIsInstance<TitleBean_Group>().map { it.title })
        assertEquals(listOf(aweme.path), items.filterIsInstance<ImageBean>().take(1).map { it.absolutePath })
        list.row(0).findViewById<View>(R.id.allChoose).performClick()
        screen.view<View>(R.id.clean).performClick()
        confirm()
        assertTrue(settle { !aweme.exists() })
        assertTrue(kuaishou.exists())
    }
}
