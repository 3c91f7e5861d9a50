package com.elmemex.cleaning.ui.activity

import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import com.elmemex.base.baseclass.BaseActivity2
import com.elmemex.base.baseclass.BaseSectionAdapter
import com.elmemex.base.baseclass.SectionData
import com.elmemex.cleaning.R
import com.elmemex.cleaning.adapter.CheckSectionAdapter
import com.elmemex.cleaning.adapter.WeAndQQCleanAdapter
import com.elmemex.cleaning.bean.AllFileBean
import com.elmemex.cleaning.bean.ApkBean
import com.elmemex.cleaning.bean.GarbageBean
import com.elmemex.cleaning.bean.TitleBean_Group
import com.elmemex.cleaning.file.FileContainer
import com.elmemex.cleaning.ui.fragment.CleanFragment
import com.elmemex.cleaning.utils.getSizeString
import com.elmemex.cleaning.utils.toAppOpenFile
import com.norritra.sign.AccountManager
import kotlinx.android.synthetic.main.act_list.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File

/** Shows the clean button with the selected size. */
private fun BaseActivity2.showClean(bytes: Long) {
    clean.isVisible = true
    clean.isSelected = bytes > 0
    clean.text = getString(R.string.cleanVar, getSizeString(bytes))
}

/** Cleaning is for VIP users: others are sent to the membership screen. */
private fun BaseActivity2.vipOrMembership(): Boolean {
    if (!AccountManager.isVip()) startActivity(Intent(this, OpeningMemberActivity::class.java))
    return AccountManager.isVip()
}

/** WeChat ("we_chat") or QQ ("qq") junk, a section for each kind. */
class WeChatAndQQCleanActivity : BaseActivity2(),
    BaseSectionAdapter.ItemSelectListener<TitleBean_Group, AllFileBean>, BaseSectionAdapter.AllChooserListener {

    private class Kind(val id: Int, val title: String, val icon: Int, val folders: List<String>)

    companion object {
        /** Ids of the sections whose group folds. */
        val weSet = setOf(1, 2)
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

    override fun getLayoutId() = R.layout.act_list

    override fun initView() {
        val key = intent.getStringExtra("key")
        setContentText(if (key == "qq") "QQ清理" else "微信清理")
        allRow.isVisible = true
        recyclerView.layoutManager = GridLayoutManager(this, 4)
        lifecycleScope.launch {
            val sections = withContext(Dispatchers.IO) {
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
            showClean(0)
        }
    }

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
            val files = checkedFiles()
            lifecycleScope.launch {
                withContext(Dispatchers.IO) { files.forEach { File(it.absolutePath).delete() } }
                startActivity(CompleteActivity.getIntent(this@WeChatAndQQCleanActivity, files.sumOf { it.fileSize }))
                finish()
            }
        }
    }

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
        toAppOpenFile(File(subItem.absolutePath))
    }
}

/** The junk the clean tab found, entry by entry; the checked sections start checked. */
class CleanActivity : BaseActivity2() {
    private lateinit var adapter: CheckSectionAdapter<GarbageBean>

    override fun getLayoutId() = R.layout.act_list

    override fun initView() {
        setContentText("垃圾详情")
        val sections = CleanFragment.adapterData.orEmpty()
        listTitle.isVisible = true
        listTitle.text = "共发现垃圾 ${getSizeString(intent.getLongExtra("garbswfswsf", 0))}"
        adapter = CheckSectionAdapter(sections, { holder, bean ->
            holder.setText(R.id.title, bean.appName ?: bean.packageName)
            holder.setText(R.id.author, bean.items_2.joinToString { it.des })
            bean.bitmapIcon?.let { holder.setImage(R.id.setting, BitmapDrawable(resources, it)) }
                ?: holder.setImage(R.id.setting, R.drawable.ic_android)
        }, { it.size }, { showClean(adapter.checked.sumOf { it.size }) })
        sections.forEach {
            it.setFold(false)
            if (it.groupData?.isCheck == true) adapter.checked.addAll(it.itemData_2)
        }
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = adapter
        showClean(adapter.checked.sumOf { it.size })
    }

    override fun initListener() {
        clean.setOnClickListener {
            if (adapter.checked.isEmpty() || !vipOrMembership()) return@setOnClickListener
            val beans = adapter.checked.toList()
            lifecycleScope.launch {
                withContext(Dispatchers.IO) { beans.forEach { bean -> bean.items_2.forEach { it.files_2.forEach(File::delete) } } }
                setResult(CleanFragment.isClean)
                finish()
            }
        }
    }
}

/** The APK files the storage scan found, installed and not installed; a tap installs one. */
class ApkActivity : BaseActivity2() {
    private lateinit var adapter: CheckSectionAdapter<ApkBean>
    private lateinit var sections: List<SectionData<TitleBean_Group, ApkBean>>

    override fun getLayoutId() = R.layout.act_list

    override fun initView() {
        setContentText("安装包管理")
        sections = listOf(true to R.string.installedApk, false to R.string.unInstalledApk).map { (installed, title) ->
            SectionData<TitleBean_Group, ApkBean>().apply {
                groupData = TitleBean_Group().apply { this.title = getString(title) }
                addAllItem(FileContainer.apkFileList.filter { it.isInstall == installed })
                setFold(false)
            }
        }
        adapter = CheckSectionAdapter(sections, { holder, apk ->
            holder.setText(R.id.title, apk.label)
            holder.setText(R.id.author, apk.packageName)
            apk.icon?.get()?.let { holder.setImage(R.id.setting, it) } ?: holder.setImage(R.id.setting, R.drawable.ic_android)
        }, { it.fileSize }, { showClean(adapter.checked.sumOf { it.fileSize }) }, { toAppOpenFile(File(it.absolutePath)) })
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = adapter
        showClean(0)
    }

    override fun initListener() {
        clean.setOnClickListener {
            if (!vipOrMembership()) return@setOnClickListener
            val chosen = adapter.checked.toList()
            chosen.forEach { File(it.absolutePath).delete() }
            FileContainer.apkFileList.removeAll(chosen.toSet())
            sections.forEach { it.removeAllItem(chosen) }
            adapter.checked.clear()
            adapter.notifyDataSetChanged()
            showClean(0)
        }
    }
}
