/*
 * Adds checking to the section adapter. checked holds the chosen entries across all groups. Header
 * and entry taps change it, refresh every row and call onCheck so the owner can update its totals.
 * Folding comes from the base adapter's header tap.
 */
package com.elmemex.cleaning.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import com.elmemex.base.baseclass.BaseSectionAdapter
import com.elmemex.base.baseclass.RecyclerViewHolder
import com.elmemex.base.baseclass.SectionData
import com.elmemex.cleaning.R
import com.elmemex.cleaning.bean.TitleBean_Group
import com.elmemex.cleaning.utils.getSizeString

/**
 * Groups of entries, each with a check kept in [checked]; a header checks its whole group.
 * [row] fills an entry's title, description and icon, [size] gives its bytes; a tap on an entry
 * goes to [onClick].
 */
class CheckSectionAdapter<S>(
    data: List<SectionData<TitleBean_Group, S>>,
    private val row: (RecyclerViewHolder, S) -> Unit,
    private val size: (S) -> Long,
    private val onCheck: () -> Unit,
    private val onClick: (S) -> Unit = {}
) : BaseSectionAdapter<TitleBean_Group, S>(data) {
    // Keeps check order, ignores duplicates and matches entries by equals.
    val checked = LinkedHashSet<S>()

    override fun onCreateHeaderViewHolder(parent: ViewGroup) = RecyclerViewHolder(
        LayoutInflater.from(parent.context).inflate(R.layout.item_title_clean, parent, false)
    )

    override fun onCreateSubItemViewHolder(parent: ViewGroup) = RecyclerViewHolder(
        LayoutInflater.from(parent.context).inflate(R.layout.item_music_clean, parent, false)
    )

    override fun onBindHeaderViewHolder(
        holder: RecyclerViewHolder, groupItem: TitleBean_Group?, treeData: SectionData<TitleBean_Group, S>
    ) {
        val items = treeData.itemData
        holder.setText(R.id.title, groupItem?.title)
        // Sums every entry, folded or not.
        holder.setText(R.id.groupSize, getSizeString(items.sumOf(size), 1))
        // Selected while the group is folded.
        holder.setImageSelect(R.id.foldIcon, treeData.isFold)
        // An empty group never shows as all checked.
        holder.setImageSelect(R.id.allChoose, items.isNotEmpty() && checked.containsAll(items))
        holder.getView(R.id.allChoose).setOnClickListener {
            // Decides from the state drawn at the last bind: if all are checked it clears the
            // group, otherwise it checks every entry.
            if (it.isSelected) checked.removeAll(items.toSet()) else checked.addAll(items)
            notifyDataSetChanged()
            onCheck()
        }
    }

    override fun onBindSubItemViewHolder(holder: RecyclerViewHolder, treeData: SectionData<TitleBean_Group, S>, subItem: S) {
        row(holder, subItem)
        holder.setText(R.id.size, getSizeString(size(subItem), 1))
        holder.setImageSelect(R.id.fileSelect, subItem in checked)
        holder.getView(R.id.fileSelectRoot).setOnClickListener {
            // remove returns false for an unchecked entry, so one call toggles either way.
            if (!checked.remove(subItem)) checked.add(subItem)
            notifyDataSetChanged()
            onCheck()
        }
        // Taps on the clickable check area go to its own listener; the rest of the row goes to
        // onClick.
        holder.itemView.setOnClickListener { onClick(subItem) }
    }
}
