/*
 * Shows garbage images in a four-column grid under one checkable section and lets the user delete
 * the selected ones. The section starts with the photos already in FileContainer, and images
 * arriving from FileManager scan callbacks are appended to it by GARBAGE_ID. Header and checkbox
 * events add beans to or remove them from the stack set, and each real change refreshes the clean
 * button through upText. On confirmation the files are deleted on a worker thread, then
 * FileContainer is updated and CompleteActivity opens on the UI thread. The scan callback
 * registered in initView is removed in onDestroy.
 */
package com.elmemex.cleaning.ui.activity

import android.content.Intent
import android.widget.FrameLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.GridLayoutManager

import com.norritra.sign.AccountManager
import com.elmemex.ad.manager.AdController
import com.elmemex.base.baseclass.BaseActivity2
import com.elmemex.base.baseclass.BaseSectionAdapter
import com.elmemex.base.baseclass.SectionData
import com.elmemex.cleaning.R
import com.elmemex.cleaning.adapter.PhotoCleanAdapter
import com.elmemex.cleaning.bean.FileBean
import com.elmemex.cleaning.bean.ImageBean
import com.elmemex.cleaning.bean.TitleBean_Group
import com.elmemex.cleaning.file.FileContainer
import com.elmemex.cleaning.file.FileManager
import com.elmemex.cleaning.file.FileType
import com.elmemex.cleaning.file.NextFileCallback
import com.elmemex.cleaning.filevisit.FileR
import com.elmemex.cleaning.utils.getSizeString
import com.elmemex.cleaning.utils.toAppOpenFile
import kotlinx.android.synthetic.main.act_photoclean_clean.*

class PhotoCleanActivity : BaseActivity2(), NextFileCallback,
    BaseSectionAdapter.ItemSelectListener<TitleBean_Group, ImageBean> {

    // Images currently selected for deletion; add, addAll, remove and removeAll report whether the
    // set changed, so repeated selections leave the button untouched.
    private val stack = HashSet<ImageBean>()

    private var adapter: PhotoCleanAdapter? = null


    // Only garbageImage results that are ImageBeans are used; each is appended to the section
    // whose id is GARBAGE_ID, and other types are ignored.
    override fun onNextFile(type: FileType, fileBean: FileBean) {
        if (type != FileType.garbageImage)
            return
        if (fileBean is ImageBean) {
            adapter?.data?.find {
                it.id == GARBAGE_ID
            }?.let {
                adapter?.addSubItem(it, fileBean)
            }
        }

    }

    // Batch form of onNextFile; non-ImageBean entries are dropped, and the adapter is updated from
    // the UI thread.
    override fun onNextFiles(type: FileType, fileBeans: List<FileBean>) {
        if (type != FileType.garbageImage)
            return
        runOnUiThread {
            fileBeans.filterIsInstance<ImageBean>().forEach { bean ->
                adapter?.data?.find {
                    it.id == GARBAGE_ID
                }?.let {
                    adapter?.addSubItem(it, bean)
                }
            }
        }
    }

    // When the scan ends, each group whose header is checked is selected again, so its current
    // items are added to stack.
    override fun onComplete() {
        adapter?.data?.forEach {
            if (it.groupData?.isCheck == true) {
                onSelectHeader(isSelect = true, treeData = it)
            }
        }
    }

    override fun getLayoutId() = R.layout.act_photoclean_clean

    override fun initView() {
        setContentText(R.string.PictureClear)

        val temp = ArrayList<SectionData<TitleBean_Group, ImageBean>>()
        val layoutManager = GridLayoutManager(this, 4)
        recyclerView.layoutManager = layoutManager
        //头布局
        val data: SectionData<TitleBean_Group, ImageBean> = SectionData()
        data.groupData = TitleBean_Group()
        // The header starts checked, which makes onComplete select this group's items once the
        // scan ends.
        data.groupData?.isCheck = true
        data.groupData?.title = resources.getString(R.string.garbagePic)
        data.groupData?.icon = R.mipmap.icon_ljwj

        data.addAllItem(FileContainer.photoFileList)
        // Scan callbacks find this section by this id.
        data.id = GARBAGE_ID
        temp.add(data)
        adapter = PhotoCleanAdapter(temp).apply {
            setItemSelectListener(this@PhotoCleanActivity)
        }
        recyclerView.adapter = adapter
        // Must be paired with removeCallBack in onDestroy so the manager stops calling a destroyed
        // activity.
        FileManager.addCallBack(this)

        AdController.Builder(this@PhotoCleanActivity, "commonly_used_page")
            .setContainer(FrameLayout(this@PhotoCleanActivity).also { adView ->
                adapter?.setAdView(adView)
            })
            .setBannerContainer(bannerAd)
            .create()
            .show()

        FileContainer.cachePhotoCount.observe(this) { count ->
            findViewById<TextView>(R.id.garbageNum).text = count?.toString()
        }
    }

    override fun initListener() {
        clean.setOnClickListener {
            // Users without VIP are sent to the membership screen, and nothing is deleted.
            if (!AccountManager.isVip()) {
                startActivity(Intent(this, OpeningMemberActivity::class.java))
                return@setOnClickListener
            }
            // Deleting is refused while scanning, so stack already holds the items selected by
            // onComplete.
            if (!FileManager.isComplete()) {
                Toast.makeText(this, R.string.scanning, Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            // Works on a snapshot, so later changes to stack do not alter what the worker deletes
            // or the count it reports. The thread is only created here and runs when the user
            // answers yes.
            val list = stack.toList()
            val thread = Thread {
                list.forEach {
                    FileR(it.absolutePath).delete()
                }
                runOnUiThread {
                    FileContainer.removeAllPhotoFile(list)
                    startActivity(
                        CompleteActivity.getIntent(this, list.size)
                    )
                    finish()
                }
            }

            AlertDialog.Builder(this)
                .setTitle(R.string.tips)
                .setMessage(
                    String.format(
                        resources.getString(R.string.askDelete),
                        stack.size.toString()
                    )
                )
                .setNegativeButton(R.string.no) { _, _ ->

                }
                .setPositiveButton(R.string.yes) { _, _ ->
                    try {
                        thread.start()
                    } catch (e: Exception) {
                    }
                }
                .show()
        }
    }


    /**
     *  头布局选中事件
     */
    override fun onSelectHeader(
        isSelect: Boolean,
        treeData: SectionData<TitleBean_Group, ImageBean>
    ) {
        // For example, selecting a header whose items are all already in stack returns false, and
        // upText is skipped.
        val change = if (isSelect) {
            stack.addAll(treeData.itemData)
        } else {
            stack.removeAll(treeData.itemData)
        }
        if (change)
            upText()
    }

    /**
     *  点击checkbox事件
     */
    override fun onSelectSubItem(
        isSelect: Boolean,
        treeData: SectionData<TitleBean_Group, ImageBean>,
        subItem: ImageBean
    ) {
        val change = if (isSelect) {
            stack.add(subItem)
        } else {
            stack.remove(subItem)
        }
        if (change)
            upText()
    }

    /**
     *  点击子item事件
     */
    override fun onClickSubItem(
        treeData: SectionData<TitleBean_Group, ImageBean>,
        subItem: ImageBean
    ) {
        // Tapping an image opens the file instead of toggling its selection.
        toAppOpenFile(FileR(subItem.absolutePath))
    }

    // With an empty stack the button is deselected and the empty string fills the size slot.
    // Otherwise it is selected and shows the summed fileSize of all selected beans, formatted with
    // getSizeString(2).
    private fun upText() {
        if (stack.isEmpty()) {
            clean.isSelected = false
            clean.text = String.format(
                resources.getString(R.string.cleanVar), ""
            )
        } else {
            clean.isSelected = true
            clean.text = String.format(
                resources.getString(R.string.cleanVar),
                stack.map { it.fileSize }.sum().getSizeString(2)
            )
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        FileManager.removeCallBack(this)
    }

    companion object {
        /**
         * There is only one section, so this is the single id the scan callbacks search for.
         */
        const val GARBAGE_ID = 0
    }
}
