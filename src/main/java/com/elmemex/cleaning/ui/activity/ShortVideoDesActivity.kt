/*
 * Shows short video files grouped by their source app in a four-column grid and lets the user
 * delete the checked ones. ShortVideoHelper delivers each app's files through onShortVideo, which
 * appends a title row and then one row per file to the shared list that the adapter displays.
 * Check events from the adapter fill selectedSet, and upText shows or hides the bottom delete
 * button with the selected count. Non-VIP users who press it are sent to the membership screen.
 * For VIP users, a confirmation dialog starts a background thread that deletes checked files and
 * then prunes the list on the main thread.
 */
package com.elmemex.cleaning.ui.activity

import android.content.Intent
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.GridLayoutManager
import com.norritra.sign.AccountManager
import com.elmemex.base.BaseConstant
import com.elmemex.base.baseclass.BaseActivity
import com.elmemex.base.util.statusbarutil.StatusBarUtil
import com.elmemex.cleaning.R
import com.elmemex.cleaning.adapter.ItemOnClick
import com.elmemex.cleaning.adapter.ShortVideoAdapter
import com.elmemex.cleaning.bean.ImageBean
import com.elmemex.cleaning.bean.TitleBean_Group
import com.elmemex.cleaning.file.ShortVideoPath
import com.elmemex.cleaning.filevisit.FileR
import com.elmemex.cleaning.presenter.ShortVideoHelper
import com.elmemex.cleaning.utils.getIcon
import com.elmemex.cleaning.utils.getLabel
import com.elmemex.cleaning.utils.toAppOpenFile
import kotlinx.android.synthetic.main.act_shortvideodes_clean.*

/**
 * 短视频详情
 */
class ShortVideoDesActivity : BaseActivity(), ItemOnClick<Any>, ShortVideoHelper.ShortVideoCallBack {

    // Holds TitleBean_Group and ImageBean rows in display order, with each title directly followed
    // by its files; onCheckItemPos and the deletion loop rely on that order.
    private val list by lazy { ArrayList<Any>() }
    // Feeds only the counts shown on the button and in the dialog; the worker decides what to
    // delete from each bean's isCheck flag, not from this set.
    private val selectedSet by lazy { HashSet<ImageBean>() }
    private lateinit var adapter: ShortVideoAdapter
    // True while a deletion runs, so a second tap only shows a toast.
    private var isStart = false

    override fun getLayoutId(): Int {
        return R.layout.act_shortvideodes_clean
    }

    override fun initView() {
        StatusBarUtil.setImmersiveStatusBar(this,true)
        barTitle.text = getString(R.string.videoClean)
        adapter = ShortVideoAdapter(this, list)
        adapter.itemOnClick = this
        recyclerView.layoutManager = GridLayoutManager(this, 4)
        recyclerView.adapter = adapter
        // Results come back through onShortVideo, once per app, so the list grows group by group.
        ShortVideoHelper.getInstance().requestData(this)
        initClick()
    }


    private fun initClick() {
        barBack.setOnClickListener {
            finish()
        }
        clean.setOnClickListener {
            if (!AccountManager.isVip()) {
                startActivity(Intent(this, OpeningMemberActivity::class.java))
            } else {
                // The worker walks a copy; the list the adapter shows and the selection change
                // only in the posted block on the main thread.
                val items = ArrayList(list)
                val count = items.size
                // A new thread is built on every tap but is started only if the user confirms;
                // otherwise it is simply dropped.
                val thread = Thread {
                    isStart = true
                    var index = 0
                    // Removed items shift the rest down, so the index only advances when nothing was removed
                    while (index < items.size) {
                        val attr = items[index]
                        if(attr is ImageBean&&attr.isCheck){
                            items.remove(attr)
                            FileR(attr.absolutePath).delete()
                            continue
                        }
                        // A checked title is dropped from the rows, but there is no file behind it
                        // to delete.
                        if(attr is TitleBean_Group&&attr.isCheck){
                            items.remove(attr)
                            continue
                        }
                        index++
                    }
                    BaseConstant.mainHandler.post {
                        // Only the copied part is pruned; groups that arrived meanwhile stay.
                        list.subList(0, count).retainAll(items.toSet())
                        selectedSet.clear()
                        isStart = false
                        adapter.notifyDataSetChanged()
                        upText()
                        // When nothing is left, the placeholder comes back with the
                        // already-cleaned text.
                        if (list.isEmpty() && blank.visibility != View.VISIBLE) {
                            blank.visibility = View.VISIBLE
                            blankText.setText(R.string.alreadyClean)
                        }
                    }
                }
                // The worker sets isStart itself and the posted block clears it, so the toast only
                // appears for taps made while a deletion is running.
                if (!isStart) {
                    val str=String.format(getString(R.string.askDelete),selectedSet.size.toString())
                    AlertDialog.Builder(this)
                        .setTitle(R.string.deleteFile)
                        .setMessage(str)
                        .setNegativeButton(R.string.no) { dialog, which -> }
                        .setPositiveButton(R.string.yes) { _, _ ->
                            thread.start()
                        }
                        .show()
                } else {

                    Toast.makeText(this, R.string.runDelete, Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    // An app with no files adds no title row. The title falls back from the installed label to the
    // path's app name and then to the unknown string, and itemSize sums the files' lengths.
    override fun onShortVideo(files: List<FileR>, shortVideoData: ShortVideoPath) {
        if(files.isEmpty()){
            return
        }
        if(blank.visibility == View.VISIBLE){
            blank.visibility=View.GONE
        }
        val title=TitleBean_Group()
        title.title=getLabel(shortVideoData.packageName)?:shortVideoData.appName?:getString(R.string.unknow)
        title.iconD=getIcon(shortVideoData.packageName)
        list.add(title)
        for (child in files) {
            title.itemSize += child.length()
            val bean = ImageBean(child)
            list.add(bean)
        }
        adapter.notifyDataSetChanged()
    }
    override fun onShortVideoComplete() {

    }

    // Only file rows open something; a tap on a title row does nothing here.
    override fun onMyClick(view: View, model: Any) {
        if (model is ImageBean) {
            toAppOpenFile(FileR(model.absolutePath))
        }
    }

    override fun onCheckItemPos(position: Int, isCheck: Boolean) {
        // The position is used directly as an index into list, so it must match the adapter's
        // positions.
        val item =list[position]
        if (item is ImageBean) {
            if (isCheck) {
            selectedSet.add(item)

            }else{

                selectedSet.remove(item)
            }
        }else if (item is TitleBean_Group){
            // A group title checks or unchecks the items that follow it up to the next title
            for (index in position+1 until list.size){
                val attr = list[index]
                if(attr is ImageBean){
                if (isCheck) {
                    selectedSet.add(attr)
                }else{
                    selectedSet.remove(attr)
                }
                }else{
                // Reaching the next title ends the current group.
                break
                }
            }
        }
        upText()
    }

    // Example: with 3 selected, the button shows with the count "3"; with none selected, it is
    // hidden.
    private fun upText() {
        if (selectedSet.isEmpty()) {
            bottomButton.visibility = View.GONE
        } else {
            bottomButton.visibility = View.VISIBLE
            clean.text = String.format(getString(R.string.deleteShortVideoC),selectedSet.size.toString())
        }
    }
}
