/*
 * Flattens sections into one adapter list. Each section takes a header row, then its items unless
 * it is folded and isOpenFoldSwitch allows folding. getItemCount walks the sections, summing rows
 * and storing each header's position in groupPosition. locate walks the same way to map a position
 * back to a section and item index. Tapping a header toggles the fold, and grid layouts give
 * headers the full row width.
 */
package com.elmemex.base.baseclass

import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

abstract class BaseSectionAdapter<G, S>(data: List<SectionData<G, S>>) :
    RecyclerView.Adapter<RecyclerViewHolder>() {

    interface ItemSelectListener<G, S> {
        fun onSelectHeader(isSelect: Boolean, treeData: SectionData<G, S>)
        fun onSelectSubItem(isSelect: Boolean, treeData: SectionData<G, S>, subItem: S)
        fun onClickSubItem(treeData: SectionData<G, S>, subItem: S)
    }

    interface AllChooserListener {
        fun onChooserChange(isAllSelector: Boolean)
    }

    /**
     * A copy, so later changes to the caller's list do not show; setData replaces its contents.
     */
    private val sections = ArrayList(data)
    val data: List<SectionData<G, S>> get() = sections

    /**
     * Renames the property setter so it does not clash on the JVM with setItemSelectListener
     * below.
     */
    @set:JvmName("setSelectListener")
    var itemSelectListener: ItemSelectListener<G, S>? = null

    fun setItemSelectListener(listener: ItemSelectListener<G, S>) {
        itemSelectListener = listener
    }

    fun setData(list: List<SectionData<G, S>>) {
        sections.clear()
        sections.addAll(list)
        notifyDataSetChanged()
    }

    abstract fun onCreateHeaderViewHolder(parent: ViewGroup): RecyclerViewHolder
    abstract fun onCreateSubItemViewHolder(parent: ViewGroup): RecyclerViewHolder
    abstract fun onBindHeaderViewHolder(holder: RecyclerViewHolder, groupItem: G?, treeData: SectionData<G, S>)
    abstract fun onBindSubItemViewHolder(holder: RecyclerViewHolder, treeData: SectionData<G, S>, subItem: S)

    /** Whether a tap on the header folds the section; a section that cannot fold always shows its items. */
    open fun isOpenFoldSwitch(treeData: SectionData<G, S>) = true

    /**
     * The row count after this section changes, so the whole list is refreshed.
     */
    open fun onFold(isFold: Boolean, treeData: SectionData<G, S>) {
        treeData.setFold(isFold)
        notifyDataSetChanged()
    }

    /**
     * In a folded section the new item gets no row until it is unfolded.
     */
    open fun addSubItem(treeData: SectionData<G, S>, subItem: S) {
        treeData.addItem(subItem)
        notifyDataSetChanged()
    }

    fun addHeaderItem(treeData: SectionData<G, S>) {
        sections.add(treeData)
        notifyDataSetChanged()
    }

    /**
     * Uses groupPosition from the last getItemCount, so it is only right if no rows shifted since.
     */
    fun changeHeaderItem(treeData: SectionData<G, S>) {
        notifyItemChanged(treeData.groupPosition)
    }

    /**
     * A folded section that cannot fold still counts all its items.
     */
    private fun shown(s: SectionData<G, S>) = if (s.isFold && isOpenFoldSwitch(s)) 0 else s.itemData.size

    override fun getItemCount(): Int {
        var count = 0
        for (s in sections) {
            // groupPosition is refreshed only here.
            s.groupPosition = count
            count += 1 + shown(s)
        }
        return count
    }

    /** The section at [position] and the index of its item there, -1 for the header. */
    private fun locate(position: Int): Pair<SectionData<G, S>, Int>? {
        var p = position
        for (s in sections) {
            // Example: A unfolded with 2 items, B folded. locate(2): 2<=2 gives (A,1). locate(3):
            // 3>2, p becomes 0; B shows 0, 0<=0 gives (B,-1), its header.
            if (p <= shown(s)) return s to p - 1
            p -= 1 + shown(s)
        }
        return null
    }

    /** Rows past the sections (an ad, a loading row) are of type -1. */
    override fun getItemViewType(position: Int) =
        locate(position)?.let { if (it.second < 0) HEADER else ITEM } ?: -1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerViewHolder =
        if (viewType == HEADER) onCreateHeaderViewHolder(parent) else onCreateSubItemViewHolder(parent)

    override fun onBindViewHolder(holder: RecyclerViewHolder, position: Int) {
        // Positions past the sections are left unbound.
        val (section, index) = locate(position) ?: return
        if (index < 0) {
            onBindHeaderViewHolder(holder, section.groupData, section)
            // Set on every bind because holders are reused across headers.
            holder.itemView.setOnClickListener {
                if (isOpenFoldSwitch(section)) onFold(!section.isFold, section)
            }
        } else {
            onBindSubItemViewHolder(holder, section, section.itemData[index])
        }
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        // Only grid layouts need span sizes; other managers keep their defaults.
        val manager = recyclerView.layoutManager as? GridLayoutManager ?: return
        manager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int) =
                if (getItemViewType(position) == ITEM) 1 else manager.spanCount
        }
    }

    companion object {
        private const val HEADER = 0
        private const val ITEM = 1
    }
}
