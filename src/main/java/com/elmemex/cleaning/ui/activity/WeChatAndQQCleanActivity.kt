/*
 * The key extra picks five sections of folders. initView walks them on the IO dispatcher, turns
 * each file into an item, drops empty sections and hands the rest to WeAndQQCleanAdapter. The
 * clean button shows the total size of the checked items, recomputed from the adapter's data when
 * a header, an item or the select-all control changes. Cleaning goes through vipOrMembership,
 * deletes the checked files off the main thread, then opens CompleteActivity with their total and
 * closes.
 */
package com.elmemex.cleaning.ui.activity

import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import com.elmemex.base.baseclass.BaseActivity2
import com.elmemex.base.baseclass.BaseSectionAdapter
import com.elmemex.base.baseclass.SectionData
import com.elmemex.cleaning.R
import com.elmemex.cleaning.adapter.WeAndQQCleanAdapter
import com.elmemex.cleaning.bean.AllFileBean
import com.elmemex.cleaning.bean.TitleBean_Group
import com.elmemex.cleaning.utils.toAppOpenFile
import kotlinx.android.synthetic.main.act_list_clean.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File

/** WeChat ("we_chat") or QQ ("qq") junk, a section for each kind. */
class WeChatAndQQCleanActivity : BaseActivity2(),
    BaseSectionAdapter.ItemSelectListener<TitleBean_Group, AllFileBean>, BaseSectionAdapter.AllChooserListener {

    /**
     * id links a section to weSet or qqSet; folders are relative to the external storage root.
     */
    private class Kind(val id: Int, val title: String, val icon: Int, val folders: List<String>)

    companion object {
        /** Ids of the sections whose group folds. */
        val weSet = setOf(1, 2)
        /**
         * Plays the same role as weSet for the qq ids.
         */
        val qqSet = setOf(11, 12)

        private val kinds = mapOf(
            "we_chat" to listOf(
                Kind(0, "缓存垃圾", R.mipmap.ic_clean_cache, listOf("Android/data/com.tencent.mm/cache")),
                Kind(1, "聊天图片", R.mipmap.icon_ljwj, listOf("tencent/MicroMsg/image2")),
                Kind(2, "聊天视频", R.drawable.ic_video_manage, listOf("tencent/MicroMsg/video")),
                Kind(3, "语音", R.mipmap.ic_clean_garbage, listOf("tencent/MicroMsg/voice2")),
                Kind(4, "接收的文件", R.drawable.ic_file, listOf("tencent/MicroMsg/Download"))
            ),
            "qq" to listOf(
                Kind(10, "缓存垃圾", R.mipmap.ic_clean_cache, listOf("Android/data/com.tencent.mobileqq/cache")),
                Kind(11, "聊天图片", R.mipmap.icon_ljwj, listOf("tencent/MobileQQ/chatpic")),
                Kind(12, "聊天视频", R.drawable.ic_video_manage, listOf("tencent/MobileQQ/shortvideo")),
                Kind(13, "语音", R.mipmap.ic_clean_garbage, listOf("tencent/MobileQQ/ptt")),
                Kind(14, "接收的文件", R.drawable.ic_file, listOf("tencent/QQfile_recv"))
            )
        )
    }

    private var adapter: WeAndQQCleanAdapter? = null

    override fun getLayoutId() = R.layout.act_list_clean

    override fun initView() {
        val key = intent.getStringExtra("key")
        setContentText(if (key == "qq") "QQ清理" else "微信清理")
        allRow.isVisible = true
        recyclerView.layoutManager = GridLayoutManager(this, 4)
        lifecycleScope.launch {
            val sections = withContext(Dispatchers.IO) {
                // mapNotNull with takeIf drops sections whose folders hold no files, so a folder
                // that does not exist yields no section.
                kinds[key].orEmpty().mapNotNull { kind ->
                    SectionData<TitleBean_Group, AllFileBean>().apply {
                        id = kind.id
                        // Only the groups that can fold start folded.
                        setFold(kind.id in weSet + qqSet)
                        groupData = TitleBean_Group().apply {
                            title = kind.title
                            icon = kind.icon
                        }
                        kind.folders.forEach { folder ->
                            File(storagePath(folder)).walk().filter { it.isFile }.forEach { addItem(AllFileBean(it)) }
                        }
                    }.takeIf { it.itemData.isNotEmpty() }
                }
            }
            adapter = WeAndQQCleanAdapter(sections).also {
                it.itemSelectListener = this@WeChatAndQQCleanActivity
                it.allChooserListener = this@WeChatAndQQCleanActivity
                recyclerView.adapter = it
            }
            // Nothing is checked yet, so the button starts at zero size.
            showClean(0)
        }
    }

    /**
     * Empty until the scan finishes, because adapter stays null until then.
     */
    private fun checkedFiles() = adapter?.data.orEmpty().flatMap { it.itemData }.filter { it.isCheck }

    private fun upText() = showClean(checkedFiles().sumOf { it.fileSize })

    override fun initListener() {
        allSelector.setOnClickListener { view ->
            view.isSelected = !view.isSelected
            adapter?.data?.forEach { section ->
                section.groupData?.isCheck = view.isSelected
                section.itemData.forEach { it.isCheck = view.isSelected }
            }
            adapter?.notifyDataSetChanged()
            upText()
        }
        clean.setOnClickListener {
            if (!vipOrMembership()) return@setOnClickListener
            // The checked list is taken before launching, so the total sent to CompleteActivity is
            // the size of exactly the files passed to delete.
            val files = checkedFiles()
            lifecycleScope.launch {
                withContext(Dispatchers.IO) { files.forEach { File(it.absolutePath).delete() } }
                startActivity(CompleteActivity.getIntent(this@WeChatAndQQCleanActivity, files.sumOf { it.fileSize }))
                finish()
            }
        }
    }

    /**
     * The adapter reports whether everything is checked; only the control's look changes here, and
     * the size text is left as is.
     */
    override fun onChooserChange(isAllSelector: Boolean) {
        allSelector.isSelected = isAllSelector
    }

    override fun onSelectHeader(isSelect: Boolean, treeData: SectionData<TitleBean_Group, AllFileBean>) {
        upText()
    }

    override fun onSelectSubItem(isSelect: Boolean, treeData: SectionData<TitleBean_Group, AllFileBean>, subItem: AllFileBean) {
        upText()
    }

    override fun onClickSubItem(treeData: SectionData<TitleBean_Group, AllFileBean>, subItem: AllFileBean) {
        // Tapping an item opens the file through the system chooser.
        toAppOpenFile(File(subItem.absolutePath))
    }
}
