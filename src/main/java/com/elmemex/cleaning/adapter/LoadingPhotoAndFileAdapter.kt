/*
 * Extends MusicAdapter_ with one extra row while a scan is still running, and with an optional
 * grid layout for files. getItemCount adds that row until setFinished(true) is called. A row of
 * view type -1 is built as a bare ProgressBar, and every other row goes through the parent.
 */
package com.elmemex.cleaning.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ProgressBar
import com.elmemex.base.baseclass.BaseSectionAdapter
import com.elmemex.base.baseclass.RecyclerViewHolder
import com.elmemex.base.baseclass.SectionData
import com.elmemex.cleaning.R
import com.elmemex.cleaning.bean.AllFileBean
import com.elmemex.cleaning.bean.TitleBean_Group

/** Files that arrive while a scan runs, as a list or a grid, with a loading row until finished. */
class LoadingPhotoAndFileAdapter(
    data: MutableList<SectionData<TitleBean_Group, AllFileBean>>,
    private val isGrid: Boolean
) : MusicAdapter_(data) {
    private var finished = false

    /**
     * Java callers see this setter as setChooser.
     */
    @JvmName("setChooser")
    fun setAllChooserListener(listener: BaseSectionAdapter.AllChooserListener) {
        allChooserListener = listener
    }

    fun setFinished(finished: Boolean) {
        this.finished = finished
        // A full refresh is needed because the row count changes by one.
        notifyDataSetChanged()
    }

    override fun getItemCount() = super.getItemCount() + if (finished) 0 else 1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        if (viewType == -1) RecyclerViewHolder(ProgressBar(parent.context)) else super.onCreateViewHolder(parent, viewType)

    override fun onCreateSubItemViewHolder(parent: ViewGroup) = if (isGrid) RecyclerViewHolder(
        LayoutInflater.from(parent.context).inflate(R.layout.item_grid_file_clean, parent, false)
    ) else super.onCreateSubItemViewHolder(parent)
}
