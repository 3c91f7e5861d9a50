/*
 * Shows sections of TitleBean_Group headers over AllFileBean music rows on top of
 * BaseSectionAdapter. It keeps check state in step at three levels: each file, its group, and all
 * groups together. A header's allChoose click pushes the group's new state onto every file. A file
 * click may flip its group's state and rebind that header. allChooserListener hears the overall
 * select-all state, and itemSelectListener gets each header or file change.
 */
package com.elmemex.cleaning.adapter

import android.view.LayoutInflater
import android.view.ViewGroup

import com.elmemex.base.baseclass.BaseSectionAdapter
import com.elmemex.base.baseclass.RecyclerViewHolder
import com.elmemex.base.baseclass.SectionData
import com.elmemex.cleaning.R
import com.elmemex.cleaning.bean.AllFileBean
import com.elmemex.cleaning.bean.TitleBean_Group
import com.elmemex.cleaning.utils.getSizeString

open class MusicAdapter_(
        data: List<SectionData<TitleBean_Group, AllFileBean>>
) : BaseSectionAdapter<TitleBean_Group, AllFileBean>(data) {

    /**
     * Gets the overall select-all state; nothing is sent while it is null.
     */
    var allChooserListener: AllChooserListener? = null

    override fun onCreateHeaderViewHolder(parent: ViewGroup): RecyclerViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(
            R.layout.item_title_clean, parent, false)
        return RecyclerViewHolder(view)
    }

    override fun onCreateSubItemViewHolder(parent: ViewGroup): RecyclerViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(
            R.layout.item_music_clean, parent, false)
        return RecyclerViewHolder(view)
    }

    override fun onBindHeaderViewHolder(
        holder: RecyclerViewHolder,
        groupItem: TitleBean_Group?,
        treeData: SectionData<TitleBean_Group, AllFileBean>
    ) {
        if (groupItem == null) return
        holder.setText(R.id.title, groupItem.title)
        holder.setImageSelect(R.id.foldIcon, treeData.isFold)
        holder.setImageSelect(R.id.allChoose, groupItem.isCheck)
        // Group size is the sum of the files' fileSize values, recomputed on each bind.
        holder.setText(
            R.id.groupSize,
            getSizeString(
                treeData.itemData.map {
                    it.fileSize
                }.sum(),
                1
            )
        )
        holder.getView(R.id.allChoose).setOnClickListener {
            // The button's new selected state becomes the group's state and each file's state.
            it.isSelected = !it.isSelected
            groupItem.isCheck = it.isSelected
            treeData.itemData.forEach { subItem ->
                subItem.isCheck = it.isSelected
            }
            // File rows are refreshed only when the group is expanded; the range starts right
            // after the header at groupPosition.
            if(!treeData.isFold)
                notifyItemRangeChanged(treeData.groupPosition + 1, treeData.itemData.size)
            itemSelectListener?.onSelectHeader(it.isSelected, treeData)
            var isChangeAll = false
            // Selecting reports true only once every group is checked; deselecting always reports
            // false, because not every group can still be checked.
            if(it.isSelected) {
                isChangeAll = data.all { data ->
                    data.groupData?.isCheck == groupItem.isCheck
                }
                if(isChangeAll)
                    allChooserListener?.onChooserChange(groupItem.isCheck)
            } else {
                allChooserListener?.onChooserChange(false)
            }
        }
    }

    override fun onBindSubItemViewHolder(
        holder: RecyclerViewHolder,
        treeData: SectionData<TitleBean_Group, AllFileBean>,
        subItem: AllFileBean
    ) {
        holder.setText(R.id.title, subItem.fileName)
        holder.setText(R.id.author, subItem.fileDate)
        holder.setText(R.id.size, subItem.fileSizeString)
        holder.setImage(R.id.setting, subItem.fileIcon)
        holder.setImageSelect(R.id.fileSelect, subItem.isCheck)

        holder.getView(R.id.fileSelectRoot).setOnClickListener { view ->
            subItem.isCheck = !subItem.isCheck
            holder.setImageSelect(R.id.fileSelect, subItem.isCheck)
            // Example: checking the last unchecked file of three makes all three equal, so the
            // group becomes checked and its header rebinds.
            val isAll = treeData.itemData.all { subItemList ->
                subItemList.isCheck == subItem.isCheck
            }
            if(isAll) {
                treeData.groupData?.isCheck = subItem.isCheck
                notifyItemChanged(treeData.groupPosition)
                val isChanegAll = this.data.all{
                    it.groupData?.isCheck == subItem.isCheck
                }
                if(isChanegAll){
                    allChooserListener?.onChooserChange(subItem.isCheck)
                }
            } else {
                // The true == comparison also covers a null groupData; only a group that was
                // checked gets cleared and rebound.
                if(true == treeData.groupData?.isCheck) {
                    treeData.groupData?.isCheck = false
                    notifyItemChanged(treeData.groupPosition)

                    // Reports false when at least one group's state matches this file's new
                    // unchecked state.
                    val isChanegAll = this.data.any {
                        it.groupData?.isCheck == subItem.isCheck
                    }
                    if(isChanegAll){
                        allChooserListener?.onChooserChange(false)
                    }
                }
            }
            itemSelectListener?.onSelectSubItem(subItem.isCheck, treeData, subItem)
        }

        holder.itemView.setOnClickListener {
            itemSelectListener?.onClickSubItem(treeData, subItem)
        }
    }

    override fun onFold(isFold: Boolean, treeData: SectionData<TitleBean_Group, AllFileBean>) {
        // Rebinds the header so its fold icon, which is set from treeData.isFold, matches the new
        // state.
        super.onFold(isFold, treeData)
        notifyItemChanged(treeData.groupPosition)
    }
}
