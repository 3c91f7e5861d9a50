/*
 * Lists the scanned photo files from FileContainer in a four-column sectioned grid and deletes the
 * ones the user picks. The adapter's header and item callbacks add or remove ImageBeans in a
 * selection set, and upText refreshes the bottom bar after each change. The clean button needs
 * AccountManager.isVip() to pass, otherwise it opens OpeningMemberActivity. After confirmation, a
 * background thread deletes the files and prunes emptied sections from a copy of the adapter data.
 * The UI thread then updates FileContainer, clears the set and hands the copy to the adapter.
 */
package com.elmemex.cleaning.ui.activity

import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.norritra.sign.AccountManager
import com.elmemex.base.baseclass.BaseActivity2
import com.elmemex.base.baseclass.BaseSectionAdapter
import com.elmemex.base.baseclass.SectionData
import com.elmemex.cleaning.R
import com.elmemex.cleaning.adapter.PhotoAdapter_
import com.elmemex.cleaning.bean.ImageBean
import com.elmemex.cleaning.bean.TitleBean_Group
import com.elmemex.cleaning.file.FileContainer
import com.elmemex.cleaning.filevisit.FileR
import com.elmemex.cleaning.utils.toAppOpenFile

class CachePhotoActivity : BaseActivity2(),
    BaseSectionAdapter.ItemSelectListener<TitleBean_Group, ImageBean> {

    /**
     * Photos selected for deletion; being a set, selecting a header after some of its items were
     * already picked adds no duplicates.
     */
    private val stack = HashSet<ImageBean>()
    private var adapter: PhotoAdapter_? = null

    override fun getLayoutId(): Int = R.layout.act_photo_clean_

    override fun initView() {
        setContentText(R.string.garbagePic)
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = GridLayoutManager(this, 4)
        adapter = PhotoAdapter_(ArrayList())
        adapter?.itemSelectListener = this
        findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
        findViewById<RecyclerView>(R.id.recyclerView).itemAnimator = null
        loadData()
    }

    override fun initListener() {
        val activity = this
        findViewById<Button>(R.id.clean).setOnClickListener {
            if (!AccountManager.isVip()) {
                startActivity(Intent(this,OpeningMemberActivity::class.java))
                return@setOnClickListener
            }
            val data = adapter?.data ?: return@setOnClickListener
            // The worker thread prunes this copy rather than the list the adapter holds, and the
            // copy replaces the adapter data at the end.
            val list = ArrayList(data)
            val runnable = Runnable {
                for (i in stack) {
                    FileR(i.absolutePath).delete()
                }

                // i only advances when a section keeps items; a removed section shifts the next
                // one into index i. Example: A (2 items, both selected) and B (3 items, 1
                // selected) leaves only B at index 0 with 2 items, then i becomes 1 and the loop
                // ends.
                var i = 0
                while (i < list.size) {
                    val item = list[i].itemData

                    list[i].removeAllItem(stack)
                    if (item.isEmpty()) {
                        if (list.isNotEmpty())
                            list.removeAt(i)
                    } else {
                        i++
                    }
                }

                // FileContainer cleanup and view updates run on the UI thread, and stack is
                // cleared only after FileContainer has removed the same entries.
                runOnUiThread {
                    FileContainer.removeAllPhotoFile(stack)
                    stack.clear()
                    upText()
                    dismissLoadingDialog()
                    adapter?.setData(list)
                }
            }
            val thread = Thread(runnable)
            // The loading dialog stays showing while a deletion runs, so a second click gets a
            // toast instead of another confirmation.
            if (!loadingDialog.isShowing) {
                AlertDialog.Builder(activity)
                    .setTitle(R.string.deleteFile)
                    .setMessage(String.format(getString(R.string.askDelete), stack.size.toString()))
                    .setNegativeButton(R.string.no) { _, _ ->

                    }
                    .setPositiveButton(R.string.yes) { _, _ ->
                        loadingDialog.setCancelable(false)
                        loadingDialog.setTitleText(R.string.runDelete)
                        loadingDialog.show()
                        thread.start()
                    }
                    .show()
            } else {
                Toast.makeText(activity, R.string.runDelete, Toast.LENGTH_SHORT).show()
            }

        }
    }


    /**
     * Fills the adapter with the scanned photo files.
     */
    private fun loadData() {
        for (i in FileContainer.photoFileList) {
            adapter?.adapterAddItem(i)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Resets the check flags on the beans held by FileContainer, so they don't arrive at the
        // next screen already selected.
        for (i in FileContainer.photoFileList) {
            i.check = false
        }
    }

    /**
     * With nothing selected the bottom bar is hidden; with 3 selected, the button label is
     * deletePicC formatted with "3".
     */
    private fun upText() {
        if (stack.isEmpty()) {
            findViewById<LinearLayout>(R.id.bottomButton).visibility = View.GONE
        } else {
            findViewById<LinearLayout>(R.id.bottomButton).visibility = View.VISIBLE
            findViewById<Button>(R.id.clean).text =
                String.format(getString(R.string.deletePicC), stack.size.toString())
        }

    }

    override fun onSelectHeader(
        isSelect: Boolean,
        treeData: SectionData<TitleBean_Group, ImageBean>
    ) {
        // Selecting a header adds or removes every item of its section at once.
        if (isSelect) {
            stack.addAll(treeData.itemData)
        } else {
            stack.removeAll(treeData.itemData)
        }
        upText()
    }

    override fun onSelectSubItem(
        isSelect: Boolean,
        treeData: SectionData<TitleBean_Group, ImageBean>,
        subItem: ImageBean
    ) {
        if (isSelect) {
            stack.add(subItem)
        } else {
            stack.remove(subItem)
        }
        upText()
    }

    override fun onClickSubItem(
        treeData: SectionData<TitleBean_Group, ImageBean>,
        subItem: ImageBean
    ) {
        // Tapping an item opens the file rather than toggling its selection.
        toAppOpenFile(FileR(subItem.absolutePath))
    }


}
