/*
 * Splits FileContainer.apkFileList into an installed section and an uninstalled one and shows them
 * with a CheckSectionAdapter. The adapter's checked set drives the total on the clean button. On
 * clean, the checked archives are deleted and dropped from every list.
 */
package com.elmemex.cleaning.ui.activity

import androidx.recyclerview.widget.LinearLayoutManager
import com.elmemex.base.baseclass.BaseActivity2
import com.elmemex.base.baseclass.SectionData
import com.elmemex.cleaning.R
import com.elmemex.cleaning.adapter.CheckSectionAdapter
import com.elmemex.cleaning.bean.ApkBean
import com.elmemex.cleaning.bean.TitleBean_Group
import com.elmemex.cleaning.file.FileContainer
import com.elmemex.cleaning.utils.toAppOpenFile
import kotlinx.android.synthetic.main.act_list_clean.*
import java.io.File

/** The APK files the storage scan found, installed and not installed; a tap installs one. */
class ApkActivity : BaseActivity2() {
    private lateinit var adapter: CheckSectionAdapter<ApkBean>
    private lateinit var sections: List<SectionData<TitleBean_Group, ApkBean>>

    override fun getLayoutId() = R.layout.act_list_clean

    override fun initView() {
        setContentText("安装包管理")
        // The order of the pairs puts installed APKs first.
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
            // The icon is held by a soft reference and may be gone, in which case ic_android is
            // shown.
            apk.icon?.get()?.let { holder.setImage(R.id.setting, it) } ?: holder.setImage(R.id.setting, R.drawable.ic_android)
        }, { it.fileSize }, { showClean(adapter.checked.sumOf { it.fileSize }) }, { toAppOpenFile(File(it.absolutePath)) })
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = adapter
        showClean(0)
    }

    override fun initListener() {
        clean.setOnClickListener {
            // Without VIP or membership, the tap does nothing.
            if (!vipOrMembership()) return@setOnClickListener
            // A copy, since checked is cleared below.
            val chosen = adapter.checked.toList()
            chosen.forEach { File(it.absolutePath).delete() }
            // Removal matches by path, as FileBean equality does.
            FileContainer.apkFileList.removeAll(chosen.toSet())
            sections.forEach { it.removeAllItem(chosen) }
            adapter.checked.clear()
            adapter.notifyDataSetChanged()
            showClean(0)
        }
    }
}
