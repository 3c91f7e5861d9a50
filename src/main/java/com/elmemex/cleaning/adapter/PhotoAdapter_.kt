/*
 * Binds sections of ImageBean under TitleBean_Group headers and keeps the header check and the
 * item checks in step in both directions. A header tap sets every item to the header's new state
 * and rebinds all rows. An item tap recomputes whether all items are checked and refreshes the
 * header only when that answer changed. Selection changes are reported to itemSelectListener after
 * the flags are updated.
 */
package com.elmemex.cleaning.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.elmemex.base.baseclass.BaseSectionAdapter
import com.elmemex.base.baseclass.RecyclerViewHolder
import com.elmemex.base.baseclass.SectionData
import com.elmemex.cleaning.R
import com.elmemex.cleaning.bean.ImageBean
import com.elmemex.cleaning.bean.TitleBean_Group
import com.elmemex.cleaning.utils.getSizeString

/** Pictures or videos in a grid under headers that check their whole group; groups never fold. */
open class PhotoAdapter_(data: List<SectionData<TitleBean_Group, ImageBean>>) :
    BaseSectionAdapter<TitleBean_Group, ImageBean>(data) {

    override fun isOpenFoldSwitch(treeData: SectionData<TitleBean_Group, ImageBean>) = false

    override fun onCreateHeaderViewHolder(parent: ViewGroup) = RecyclerViewHolder(
        LayoutInflater.from(parent.context).inflate(R.layout.item_title_clean, parent, false)
    )

    override fun onCreateSubItemViewHolder(parent: ViewGroup) = RecyclerViewHolder(
        LayoutInflater.from(parent.context).inflate(R.layout.item_pic_clean, parent, false)
    )

    override fun onBindHeaderViewHolder(
        holder: RecyclerViewHolder, groupItem: TitleBean_Group?,
        treeData: SectionData<TitleBean_Group, ImageBean>
    ) {
        holder.setText(R.id.title, groupItem?.title)
        // The header size is the sum of its items' fileSize, formatted by getSizeString.
        holder.setText(R.id.groupSize, getSizeString(treeData.itemData.sumOf { it.fileSize }, 1))
        holder.getView(R.id.foldIcon).visibility = View.GONE
        holder.setImageSelect(R.id.allChoose, groupItem?.isCheck == true)
        holder.getView(R.id.allChoose).setOnClickListener {
            // The new state is read from the view's selected flag, which is the state last drawn.
            val check = !it.isSelected
            groupItem?.isCheck = check
            treeData.itemData.forEach { item -> item.isCheck = check }
            // Rebinding every row redraws each item checkbox with the new flag.
            notifyDataSetChanged()
            itemSelectListener?.onSelectHeader(check, treeData)
        }
    }

    override fun onBindSubItemViewHolder(
        holder: RecyclerViewHolder, treeData: SectionData<TitleBean_Group, ImageBean>, subItem: ImageBean
    ) {
        holder.setImage(R.id.image, subItem.absolutePath)
        holder.setText(R.id.describe, getSizeString(subItem.fileSize, 1))
        // A checked group checks its children as they are bound.
        if (treeData.groupData?.isCheck == true) subItem.isCheck = true
        holder.setImageSelect(R.id.imageSelect, subItem.isCheck)
        holder.getView(R.id.imageSelect).setOnClickListener {
            subItem.isCheck = !subItem.isCheck
            it.isSelected = subItem.isCheck
            // Example: a group has three items with two checked. Checking the third makes all true
            // while the group is false, so the group becomes checked and only its header is
            // refreshed.
            val all = treeData.itemData.all { item -> item.isCheck }
            if (treeData.groupData?.isCheck != all) {
                treeData.groupData?.isCheck = all
                changeHeaderItem(treeData)
            }
            itemSelectListener?.onSelectSubItem(subItem.isCheck, treeData, subItem)
        }
        holder.itemView.setOnClickListener { itemSelectListener?.onClickSubItem(treeData, subItem) }
    }

    /** Adds the item to the first group, made when there is none. */
    fun adapterAddItem(item: ImageBean) {
        val section = data.firstOrNull() ?: SectionData<TitleBean_Group, ImageBean>().also {
            it.groupData = TitleBean_Group()
            // The new group's header is an empty TitleBean_Group. Every added item goes to the
            // first group, so all items share one header.
            addHeaderItem(it)
        }
        addSubItem(section, item)
    }
}
