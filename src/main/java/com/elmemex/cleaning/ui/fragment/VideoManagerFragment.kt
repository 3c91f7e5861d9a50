/*
 * Lists the video files found under the path arguments in a four-column sectioned grid and deletes
 * the ones the user selects. Sections 0, 1 and 2 hold items by last-modified time against two
 * cutoffs taken when the fragment is created. The scan runs on the IO dispatcher once the fragment
 * is resumed. Each match is posted back to lifecycleScope, where it is added to the adapter and
 * counted through fileCountCallback. The adapter's selection callbacks fill the stack set, which
 * drives the bottom button. The clean button works only for VIP accounts: it confirms, deletes the
 * stacked files on a plain thread, then prunes the sections on the UI thread.
 */
package com.elmemex.cleaning.ui.fragment

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import com.norritra.sign.AccountManager
import com.elmemex.ad.manager.AdController
import com.elmemex.base.baseclass.BaseFragment2
import com.elmemex.base.baseclass.BaseSectionAdapter
import com.elmemex.base.baseclass.SectionData
import com.elmemex.cleaning.R
import com.elmemex.cleaning.adapter.PhotoAdapter_
import com.elmemex.cleaning.bean.ImageBean
import com.elmemex.cleaning.bean.TitleBean_Group
import com.elmemex.cleaning.file.DirNextFileCallback
import com.elmemex.cleaning.file.FileManager
import com.elmemex.cleaning.filevisit.FileR
import com.elmemex.cleaning.ui.activity.OpeningMemberActivity
import com.elmemex.cleaning.utils.Constant
import com.elmemex.cleaning.utils.getAMonthAgo
import com.elmemex.cleaning.utils.getThreeMonthAgo
import com.elmemex.cleaning.utils.toAppOpenFile
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.android.synthetic.main.frag_video_manager_clean.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class VideoManagerFragment : BaseFragment2(), BaseSectionAdapter.ItemSelectListener<TitleBean_Group,ImageBean>{
    /**
     * Receives the running total and this fragment after each scanned item is placed. It is called
     * from lifecycleScope.launch, and nothing is reported while it is null.
     */
    var fileCountCallback:FileCountCallback? = null

    companion object {
        const val PATH_KEY = "path_key"

        /**
         * The paths travel as a string array under PATH_KEY. Without them, initView builds no
         * list, starts no scan and shows no ad.
         */
        fun getInstance(paths:List<String>):VideoManagerFragment{
            return VideoManagerFragment().apply {
                val bundle = Bundle()
                val os = paths.toTypedArray()
                bundle.putStringArray(PATH_KEY,os)
                arguments = bundle
            }
        }
    }

    @JvmField
    var adapter:PhotoAdapter_? = null
    /**
     * Holds the current selection, which is both the count shown on the clean button and the set
     * of files handed to deletion.
     */
    private val stack = HashSet<ImageBean>()
    /**
     * Both cutoffs are computed once when the fragment is constructed, not again for each scan.
     */
    private val aMonthAgo = getAMonthAgo()
    private val threeMonthAgo = getThreeMonthAgo()

    override fun getLayoutId() = R.layout.frag_video_manager_clean

    override fun initView() {
        arguments?.getStringArray(PATH_KEY)?.let {
            // The three sections are created up front with ids matching the age buckets, so the
            // lookup in onNextFile normally finds one.
            val titG = ArrayList<SectionData<TitleBean_Group,ImageBean>>()
            val titG1 = SectionData<TitleBean_Group,ImageBean>()
            titG1.groupData = TitleBean_Group().apply { title = getString(R.string.aMonthAgo) }
            titG1.id = 0
            titG += titG1
            val titG2 = SectionData<TitleBean_Group,ImageBean>()
            titG2.groupData = TitleBean_Group().apply { title = getString(R.string.threeMonthAgo) }
            titG2.id = 1
            titG += titG2
            val titG3 = SectionData<TitleBean_Group,ImageBean>()
            titG3.groupData = TitleBean_Group().apply { title = getString(R.string.threeMonthAfter) }
            titG3.id = 2
            titG += titG3

            recyclerView.layoutManager = GridLayoutManager(context,4)
            adapter = PhotoAdapter_(titG).apply {
                setItemSelectListener(this@VideoManagerFragment)
            }
            recyclerView.adapter = adapter

            // Counts the items placed so far. The increments happen inside the coroutines posted
            // back to lifecycleScope.
            val fileCount = AtomicInteger(0)
            lifecycleScope.launchWhenResumed {
                withContext(Dispatchers.IO){
                    // The arguments are, in order: the root paths wrapped as FileR, a mapper to
                    // ImageBean, a name filter, and a callback run for each match.
                    FileManager.scanDirFiles(
                            it.map { FileR(it) },
                            {
                                ImageBean(it)
                            },
                            {
                                // The comparison ignores case, so a name ending in upper-case
                                // letters still matches a lower-case entry of
                                // Constant.VIDEO_FORMAT.
                                Constant.VIDEO_FORMAT.any { format -> it.name.endsWith(format,true) }
                            },
                            object : DirNextFileCallback<ImageBean> {
                                override fun onNextFile(item: ImageBean) {
                                    // Group by age: 0 = within a month, 1 = within three months, 2 = older
                                    val title = when{
                                        // The first true branch wins, so the aMonthAgo test must
                                        // stay ahead of the threeMonthAgo one.
                                        item.fileLastModified > aMonthAgo -> 0
                                        item.fileLastModified > threeMonthAgo -> 1
                                        else -> 2
                                    }

                                    // The sections are the adapter's, so the item goes in on the
                                    // fragment's main-thread scope, with a notify, in scan order.
                                    lifecycleScope.launch {
                                        // The plain .let, not ?.let, lets a missing section reach
                                        // the null branch below.
                                        adapter?.data?.find { it.id == title }.let {
                                            if (it == null){
                                                // This fallback rebuilds a section whose id is
                                                // absent, for example after a deletion removed it as
                                                // empty. It registers the section as a header before
                                                // adding the item to it.
                                                SectionData<TitleBean_Group,ImageBean>().apply {
                                                    groupData = TitleBean_Group().apply {
                                                        this.title = when(title){
                                                            0 -> getString(R.string.aMonthAgo)
                                                            1 -> getString(R.string.threeMonthAgo)
                                                            else -> getString(R.string.threeMonthAfter)
                                                        }
                                                    }
                                                    id = title
                                                    adapter?.addHeaderItem(this)
                                                }.addItem(item)
                                            }else{
                                                adapter?.addSubItem(it, item)
                                            }
                                            // The total goes up only after the item has been
                                            // placed, so the callback sees the count including
                                            // this item.
                                            fileCount.getAndAdd(1)
                                            fileCountCallback?.onFileCount(fileCount.get(),this@VideoManagerFragment)
                                        }
                                    }
                                }
                            }
                    )
                }
            }

            // The ad goes into frameLayout under the "video_management" key, and only while the
            // fragment has an activity.
            activity?.let {
                //增加广告
                AdController
                        .Builder(it,"video_management")
                        .setContainer(frameLayout)
                        .create().show()
            }
        }

    }

    override fun initListener() {
        clean.setOnClickListener {
            // A non-VIP tap only opens the membership screen and deletes nothing.
            if (!AccountManager.isVip()) {
                startActivity(Intent(requireContext(), OpeningMemberActivity::class.java))
                return@setOnClickListener
            }
            adapter?.data?.let { p ->
                val list = ArrayList(p)
                // The file deletions run on a separate thread; only the list pruning is handed
                // back to the UI thread.
                val runnable = Runnable {
                    stack.forEach {bean ->
                        FileR(bean.absolutePath).delete()
                    }
                    // The sections are the adapter's, so they shrink on the UI thread.
                    activity?.runOnUiThread {
                        // removeAt shifts the next section into index i, so i advances only when a
                        // section is kept. With [A, B, C] and B emptied, C moves to index 1 and is
                        // checked next.
                        var i = 0
                        while (i < list.size){
                            list[i].removeAllItem(stack)
                            if (list[i].itemData.isEmpty()){
                                list.removeAt(i)
                            }else{
                                i++
                            }
                        }
                        // The selection is cleared before upText, so the bottom button hides once
                        // the files are gone.
                        stack.clear()
                        upText()
                        dismissLoadingDialog()
                        adapter?.setData(list)
                    }
                }
                // A new thread is made on every tap but started only from the Yes button, so a
                // declined dialog leaves it unused.
                val thread = Thread(runnable)
                // A showing loading dialog means a deletion is still running. The confirmation is
                // offered only while it is hidden.
                if (loadingDialog.isShowing) {
                    Toast.makeText(context, R.string.runDelete, Toast.LENGTH_SHORT).show()
                } else {
                    AlertDialog.Builder(requireContext())
                        .setTitle(R.string.deleteFile)
                        .setMessage(String.format(getString(R.string.askDelete), stack.size.toString()))
                        .setNegativeButton(R.string.no) { dialog, which -> }
                        .setPositiveButton(R.string.yes) { dialog, which ->
                            loadingDialog.setCancelable(false)
                            loadingDialog.setTitleText(R.string.runDelete)
                            loadingDialog.show()
                            thread.start()
                        }
                        .show()
                }
            }
        }
    }

    /**
     * Selecting a header adds every item of that section to the selection, and deselecting it
     * removes them all.
     */
    override fun onSelectHeader(
            isSelect: Boolean,
            treeData: SectionData<TitleBean_Group, ImageBean>
    ) {
        if (isSelect){
            stack.addAll(treeData.itemData)
        }else{
            stack.removeAll(treeData.itemData)
        }
        upText()
    }

    /**
     * Adds or removes a single item, then refreshes the button.
     */
    override fun onSelectSubItem(
            isSelect: Boolean,
            treeData: SectionData<TitleBean_Group, ImageBean>,
            subItem: ImageBean
    ) {
        if (isSelect){
            stack+=subItem
        }else{
            stack-=subItem
        }
        upText()
    }

    override fun onClickSubItem(
            treeData: SectionData<TitleBean_Group, ImageBean>,
            subItem: ImageBean
    ) {
        // A plain tap on an item opens the file in another app rather than selecting it.
        toAppOpenFile(FileR(subItem.absolutePath))
    }

    private fun upText() {
        // With no selection the bottom button is hidden. With 3 items selected it is shown, with
        // deleteVideoC formatted with "3".
        if (stack.isEmpty()) {
            bottomButton.visibility = View.GONE
        } else {
            bottomButton.visibility = View.VISIBLE
            clean.text = String.format(getString(R.string.deleteVideoC), stack.size.toString())
        }
    }
}
