/*
 * Lists scanned files in three sections by last-modified age (within a month, within three months,
 * older), shown as a list or a four-column grid. The presenter's stream started by requestData
 * feeds batches to onNext and ends with onComplete. Each batch is bucketed into the adapter, and
 * the running file total goes to fileCountCallback. Adapter selection callbacks keep the stack set
 * of chosen files, which drives the bottom button. The clean button, for VIP accounts only, asks
 * for confirmation, deletes the chosen files on a background thread, then prunes the sections on
 * the main thread.
 */
package com.elmemex.cleaning.ui.fragment

import android.content.Intent
import android.view.View
import android.widget.FrameLayout
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager

import com.norritra.sign.AccountManager
import com.elmemex.ad.manager.AdController
import com.elmemex.base.BaseConstant
import com.elmemex.base.baseclass.BaseMvpFragment
import com.elmemex.base.baseclass.BaseSectionAdapter
import com.elmemex.base.baseclass.SectionData
import com.elmemex.cleaning.R
import com.elmemex.cleaning.adapter.FileSectionData
import com.elmemex.cleaning.adapter.LoadingPhotoAndFileAdapter
import com.elmemex.cleaning.bean.AllFileBean
import com.elmemex.cleaning.bean.TitleBean_Group
import com.elmemex.cleaning.filevisit.FileR
import com.elmemex.cleaning.presenter.ScanP
import com.elmemex.cleaning.ui.activity.OpeningMemberActivity
import com.elmemex.cleaning.utils.getAMonthAgo
import com.elmemex.cleaning.utils.getThreeMonthAgo
import com.elmemex.cleaning.utils.toAppOpenFile

import io.reactivex.disposables.Disposable

import kotlinx.android.synthetic.main.frag_qq_and_we_file_clean.*

import java.util.ArrayList

class QQAndWeFileFragment :
  BaseMvpFragment<QQAndWeFileFragment, ScanP>(),
  BaseSectionAdapter.ItemSelectListener<TitleBean_Group, AllFileBean>,
  BaseSectionAdapter.AllChooserListener {

  /**
   * STLY_L selects the list layout; any other style value, including STLY_G, selects the grid.
   */
  companion object {
    const val PATH_KEY = "path"
    const val STLY_KEY = "stly"
    const val IS_VIDEO = "is_video"
    const val STLY_L = 0
    const val STLY_G = 1
  }

  private var adapter: LoadingPhotoAndFileAdapter? = null
  private var path: ArrayList<String>? = null
  private var stly: Int = 0
  /**
   * Files chosen for deletion, filled by onSelectHeader and onSelectSubItem and cleared after a
   * delete; its size appears on the clean button and in the confirm dialog.
   */
  private var stack = hashSetOf<AllFileBean>()
  /**
   * Age cutoffs are computed once, when the fragment is created, so every batch in onNext is
   * bucketed against the same boundaries.
   */
  private val aMonthAgo: Long = getAMonthAgo()
  private val threeMonthAgo: Long = getThreeMonthAgo()
  private var disposable: Disposable? = null

  var fileCountCallback: FileCountCallback? = null

  override fun createPresenter(): ScanP = ScanP.single

  override fun getLayoutId(): Int {
    return R.layout.frag_qq_and_we_file_clean
  }

  override fun initView() {
    super.initView()
    path = arguments?.getStringArrayList(PATH_KEY)
    // getInt returns 0 for a missing key, which equals STLY_L, so the list layout is the default
    // even when arguments exist.
    stly = arguments?.getInt(STLY_KEY) ?: STLY_L
    val manager = if (stly == STLY_L) {
      LinearLayoutManager(context)
    } else {
      GridLayoutManager(context, 4)
    }
    // Three empty sections are created up front with ids 0, 1 and 2, matching the bucket ids
    // computed in onNext.
    val data = mutableListOf<SectionData<TitleBean_Group, AllFileBean>>()
    FileSectionData<TitleBean_Group, AllFileBean>().also {
      it.groupData = TitleBean_Group().apply {
        title = getString(R.string.aMonthAgo)
      }
      it.id = 0
      data.add(it)
    }
    FileSectionData<TitleBean_Group, AllFileBean>().also {
      it.groupData = TitleBean_Group().apply {
        title = getString(R.string.threeMonthAgo)
      }
      it.id = 1
      data.add(it)
    }
    FileSectionData<TitleBean_Group, AllFileBean>().also {
      it.groupData = TitleBean_Group().apply {
        title = getString(R.string.threeMonthAfter)
      }
      it.id = 2
      data.add(it)
    }
    recyclerView.layoutManager = manager
    adapter = LoadingPhotoAndFileAdapter(data, stly != STLY_L).apply {
      setItemSelectListener(this@QQAndWeFileFragment)
    }
    adapter?.setAllChooserListener(this)
    recyclerView.adapter = adapter
    loadingDialog.setTitleText(R.string.loading)
    loadingDialog.show()
    initClick()
    // Kept so the scan can be cancelled from onNext and onDestroyView.
    disposable = mPresenter.requestData(path)
    activity?.let {
      val frameLayout = requireView().findViewById<FrameLayout>(R.id.frameLayout)
      val bannerAd = requireView().findViewById<FrameLayout>(R.id.bannerAd)
      AdController.Builder(it, "commonly_used_page")
        .setContainer(frameLayout)
        .setBannerContainer(bannerAd)
        .create()
        .show()

    }
  }

  private fun initClick() {
    clean.setOnClickListener {
      if (!AccountManager.isVip()) {
        startActivity(Intent(requireContext(), OpeningMemberActivity::class.java))
        return@setOnClickListener
      }
      adapter?.data?.let {
        // The sections and the selected files are copied when clean is tapped, so the worker
        // thread and the later main-thread pruning both use this snapshot.
        val runnableList = ArrayList(it)
        val deleteFils = stack.toList()
        val runnable = Runnable {
          deleteFils.forEach { f -> FileR(f.absolutePath).delete() }
          BaseConstant.mainHandler.post {
            var i = 0
            // The index advances only when a section is kept, because removeAt shifts the next
            // section into slot i. For example, with [A, B] where A empties, i=0 removes A, and B,
            // now at index 0, is checked on the next pass.
            while (i in 0 until runnableList.size) {
              runnableList[i].removeAllItem(deleteFils)
              if (runnableList[i].itemData.isEmpty()) {
                runnableList.removeAt(i)
              } else {
                i++
              }
            }
            stack.clear()
            upText()
            dismissLoading()
            adapter?.setData(runnableList)
          }
        }
        val thread = Thread(runnable)
        // While the loading dialog is up, whether for the scan or an earlier delete, a toast is
        // shown instead of the confirm dialog.
        if (!loadingDialog.isShowing && isAdded) {
          AlertDialog.Builder(context!!)
            .setTitle(R.string.deleteFile)
            .setMessage(String.format(getString(R.string.askDelete), stack.size.toString()))
            .setNegativeButton(R.string.no) { _, _ -> }
            .setPositiveButton(R.string.yes) { _, _ ->
              loadingDialog.setCancelable(false)
              loadingDialog.setTitleText(R.string.runDelete)
              loadingDialog.show()
              try {
                thread.start()
              } catch (e: Exception) {
              }
            }
            .show()
        } else {
          Toast.makeText(
            context,
            R.string.runDelete, Toast.LENGTH_SHORT
          ).show()
        }
      }
    }
    allSelector.setOnClickListener {
      it.isSelected = !it.isSelected
      // The toggle flips first; if every section header already matches the new state, nothing
      // else changes.
      val isChangeAll = adapter?.data?.any { d ->
        d.groupData?.isCheck != it.isSelected
      } ?: false

      if (!isChangeAll) {
        return@setOnClickListener
      }
      adapter?.data?.forEach { d ->
        d.groupData?.isCheck = it.isSelected
        // This updates stack for the whole section and refreshes the button before the items'
        // flags are set.
        onSelectHeader(it.isSelected, d)
        d.itemData.forEach { data ->
          data.isCheck = it.isSelected
        }
      }
      adapter?.notifyDataSetChanged()
    }
  }


  /**
   * The adapter calls this with whether all items are checked, keeping the toggle in sync with
   * manual selections.
   */
  override fun onChooserChange(isAllSelector: Boolean) {
    allSelector?.isSelected = isAllSelector
  }

  fun onNext(fileBeans: List<AllFileBean>) {
    if (loadingDialog.isShowing) {
      loadingDialog.dismiss()
    }
    // Once the fragment is detached, results can't be shown, so the presenter is detached and the
    // scan disposed.
    if (!isAdded) {
      mPresenter?.detachView()
      disposable?.dispose()
      return
    }
    val isVideo = arguments?.getBoolean(IS_VIDEO) ?: false
    fileBeans.forEach { bean ->
      if (isVideo && bean.format != "mp4") {
        return@forEach
      }
      adapter?.data?.run {
        // The comparisons are strict: a file modified after aMonthAgo gets id 0, one between the
        // two cutoffs gets id 1, and one modified exactly at aMonthAgo falls through to id 1.
        val id = if (bean.fileLastModified > aMonthAgo) {
          0
        } else if (bean.fileLastModified > threeMonthAgo) {
          1
        } else {
          2
        }
        // A section can be missing after the delete pruning removes empty ones, so it is rebuilt
        // with the matching title and added as a new header.
        var treeData = firstOrNull { it.id == id }
        if (treeData == null) {
          treeData = FileSectionData()
          treeData.groupData = TitleBean_Group().apply {
            when (id) {
              0 -> title = getString(R.string.aMonthAgo)
              1 -> title = getString(R.string.threeMonthAgo)
              else -> title = getString(R.string.threeMonthAfter)
            }
          }
          treeData.id = id
          adapter?.addHeaderItem(treeData)
        }
        adapter?.addSubItem(treeData, bean)
      } ?: return
    }
    // This total is recounted across all sections after every batch, so the callback always
    // receives the cumulative count, not the batch size.
    var count = 0
    adapter?.data?.forEach {
      count += it.itemData.size
    }
    fileCountCallback?.onFileCount(count, this)
  }

  fun onComplete() {
    if (loadingDialog.isShowing) {
      loadingDialog.dismiss()
    }
    adapter?.setFinished(true)
    // Only the last section in adapter order that has items is unfolded once the scan completes.
    val lastFilled = adapter?.data?.findLast { it.itemData.isNotEmpty() }
    lastFilled?.setFold(false)
    adapter?.notifyDataSetChanged()
    if (loadingDialog.isShowing) {
      loadingDialog.dismiss()
    }
    var count = 0
    adapter?.data?.forEach {
      count += it.itemData.size
    }
    fileCountCallback?.onFileCount(count, this)
  }

  override fun onDestroyView() {
    super.onDestroyView()
    // Disposing here stops further onNext and onComplete calls against the destroyed view.
    disposable?.dispose()
  }

  override fun onSelectHeader(
    isSelect: Boolean, treeData: SectionData<TitleBean_Group, AllFileBean>
  ) {
    if (isSelect) {
      stack.addAll(treeData.itemData)
    } else {
      stack.removeAll(treeData.itemData)
    }
    upText()
  }

  override fun onSelectSubItem(
    isSelect: Boolean, treeData: SectionData<TitleBean_Group, AllFileBean>,
    subItem: AllFileBean
  ) {
    if (isSelect) {
      stack.add(subItem)
    } else {
      stack.remove(subItem)
    }
    upText()
  }

  override fun onClickSubItem(
    treeData: SectionData<TitleBean_Group, AllFileBean>,
    subItem: AllFileBean
  ) {
    // Tapping an item opens the file through toAppOpenFile instead of toggling its selection.
    val file = FileR(subItem.absolutePath)
    toAppOpenFile(this, file)
  }

  private fun upText() {
    // The button is hidden when nothing is selected; its label is updated only while it is
    // visible.
    if (stack.isEmpty()) {
      bottomButton?.visibility = View.GONE
    } else {
      bottomButton?.visibility = View.VISIBLE
      clean.text = String.format(resources.getString(R.string.cleanFielTip), stack.size.toString())
    }
  }
}
