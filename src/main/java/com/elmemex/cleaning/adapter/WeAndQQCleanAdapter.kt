/*
 * Shows grouped cleanup results in a RecyclerView. Each section has a header row with a title, an
 * icon, the total size of its files and a group checkbox, followed by one thumbnail row per file.
 * Selection is kept in sync both ways: a header checks or unchecks all its files, and a file
 * updates its header when every file in the section agrees. allChooserListener is told when all
 * headers match. A set adView adds one extra row under view type -1.
 */
package com.elmemex.cleaning.adapter

import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView

import com.elmemex.base.baseclass.BaseSectionAdapter
import com.elmemex.base.baseclass.RecyclerViewHolder
import com.elmemex.base.baseclass.SectionData
import com.elmemex.cleaning.R
import com.elmemex.cleaning.bean.AllFileBean
import com.elmemex.cleaning.bean.TitleBean_Group
import com.elmemex.cleaning.ui.activity.WeChatAndQQCleanActivity
import com.elmemex.cleaning.utils.Constant
import com.elmemex.cleaning.utils.getSizeString

class WeAndQQCleanAdapter(data: List<SectionData<TitleBean_Group, AllFileBean>>) :
    BaseSectionAdapter<TitleBean_Group, AllFileBean>(data) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerViewHolder {
        // view type -1 holds the ad container
        return if (viewType == -1) {
            // A new container is made for each holder so the one shared adView can be moved into
            // it.
            val adLayout = FrameLayout(parent.context)
            adLayout.layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            adView?.apply {
                // adView is a single instance, so it must be taken off any previous parent before
                // addView. Android throws IllegalStateException when a view that already has a
                // parent is added again. Note that removeAllViews also clears any other children
                // of that old parent.
                if (this.parent is ViewGroup) {
                    (this.parent as ViewGroup).removeAllViews()
                }
                // The ad is 300dp wide and centred. For example, at a display density of 2.0 this
                // is 600 px.
                val lp = FrameLayout.LayoutParams(
                    TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP,
                        300f,
                        parent.context.resources.displayMetrics
                    ).toInt(), FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL
                )
                layoutParams = lp
                adLayout.addView(this)
            }
            RecyclerViewHolder(adLayout)
        } else {
            super.onCreateViewHolder(parent, viewType)
        }
    }

    override fun getItemCount(): Int {
        // One row is added for the ad only while adView is set.
        return super.getItemCount() + (if (adView != null) 1 else 0)
    }

    override fun onCreateHeaderViewHolder(parent: ViewGroup): RecyclerViewHolder {
        return RecyclerViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_wechat_and_qq_clean, parent, false)
        )
    }

    override fun onCreateSubItemViewHolder(parent: ViewGroup): RecyclerViewHolder {
        return RecyclerViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_pic_clean, parent, false)
        )
    }

    override fun onBindHeaderViewHolder(holder: RecyclerViewHolder,
                                        groupItem: TitleBean_Group?,
                                        treeData: SectionData<TitleBean_Group,
                                                AllFileBean>) {
        if (groupItem == null) return
        holder.setText(R.id.title, groupItem.title)
        val foldIcon = holder.getView<ImageView>(R.id.foldIcon)
        // The fold arrow is shown only for sections that isOpenFoldSwitch accepts. Its selected
        // state follows isFold.
        if (isOpenFoldSwitch(treeData)) {
            foldIcon.visibility = View.VISIBLE
            holder.setImageSelect(R.id.foldIcon, treeData.isFold)
        } else {
            foldIcon.visibility = View.GONE
        }
        groupItem.icon?.let {
            holder.setImage(R.id.icon, it)
        }
        holder.setImageSelect(R.id.select, groupItem.isCheck)
        holder.setText(
            R.id.size,
            getSizeString(treeData.itemData.map {
                try {
                    it.fileSize
                } catch (e: Exception) {
                    0L
                }
            }.sum(), 1)
        )
        holder.getView<ImageView>(R.id.select).setOnClickListener {
            it.isSelected = !it.isSelected
            groupItem.isCheck = it.isSelected
            treeData.itemData.forEach { item ->
                item.isCheck = it.isSelected
            }
            // The file rows start right after the header row. They are only refreshed while the
            // section is expanded.
            if (!treeData.isFold) {
                notifyItemRangeChanged(treeData.groupPosition + 1, treeData.itemData.size)
            }
            itemSelectListener?.onSelectHeader(it.isSelected, treeData)
            if (it.isSelected) {
                // After checking, the all-chooser fires only when every section's header now
                // matches this one.
                if (data.all { groupItem.isCheck == it.groupData?.isCheck }) {
                    allChooserListener?.onChooserChange(groupItem.isCheck)
                }
            } else {
                allChooserListener?.onChooserChange(false)
            }
        }
    }

    override fun onBindSubItemViewHolder(holder: RecyclerViewHolder,
                                         treeData: SectionData<TitleBean_Group, AllFileBean>,
                                         subItem: AllFileBean) {
        holder.setImage(R.id.image, subItem.absolutePath)
        val isVideo = Constant.VIDEO_FORMAT.contains(subItem.format)
        // Holders are recycled, so the video overlay is hidden again for other files.
        holder.getView<ImageView>(R.id.foreground).visibility = if (isVideo) View.VISIBLE else View.GONE
        // A checked header forces the file to checked when it is bound. This keeps rows that are
        // bound later consistent with a header tap.
        if (treeData.groupData?.isCheck == true) {
            subItem.isCheck = true
        }
        holder.setImageSelect(R.id.imageSelect, subItem.isCheck)
        holder.setText(R.id.describe, getSizeString(subItem.fileSize, 1))
        holder.getView<ImageView>(R.id.imageSelect).setOnClickListener {
            it.isSelected = !it.isSelected
            subItem.isCheck = it.isSelected
            // If every file in the section now matches this file's state, the header follows it
            // and is redrawn. For example, with two of three files checked, checking the third
            // checks the header.
            if (treeData.itemData.all { child -> child.isCheck == it.isSelected }) {
                treeData.groupData?.isCheck = it.isSelected
                notifyItemChanged(treeData.groupPosition)
                if (data.all { item -> item.groupData?.isCheck == it.isSelected }) {
                    allChooserListener?.onChooserChange(it.isSelected)
                }
            } else {
                // Otherwise the section is mixed, so a header that was checked is cleared and
                // redrawn.
                if (treeData.groupData?.isCheck == true) {
                    treeData.groupData?.isCheck = false
                    notifyItemChanged(treeData.groupPosition)
                    if (data.any { item -> item.groupData?.isCheck == it.isSelected }) {
                        allChooserListener?.onChooserChange(false)
                    }
                }
            }
            itemSelectListener?.onSelectSubItem(
                it.isSelected, treeData, subItem
            )
        }
        // A tap on the row body goes to onClickSubItem and leaves the selection unchanged.
        holder.itemView.setOnClickListener {
            itemSelectListener?.onClickSubItem(treeData, subItem)
        }
    }

    override fun onFold(isFold: Boolean, treeData: SectionData<TitleBean_Group, AllFileBean>) {
        super.onFold(isFold, treeData)
        // The header is redrawn so the fold arrow shows the new isFold state.
        notifyItemChanged(treeData.groupPosition)
    }

    override fun addSubItem(treeData: SectionData<TitleBean_Group,
            AllFileBean>, subItem: AllFileBean) {
        super.addSubItem(treeData, subItem)
        // After the base class stores the file, the section's header is passed to
        // changeHeaderItem.
        changeHeaderItem(treeData)
    }

    override fun isOpenFoldSwitch(treeData: SectionData<TitleBean_Group, AllFileBean>): Boolean {
        // Only sections whose id is in the activity's qqSet or weSet get a fold switch.
        return WeChatAndQQCleanActivity.qqSet.contains(treeData.id) ||
                WeChatAndQQCleanActivity.weSet.contains(treeData.id)
    }

    /**
     * The ad view shown in the extra row. Setting it changes getItemCount, so set it before the
     * list is laid out.
     */
    var adView: FrameLayout? = null

    var allChooserListener: BaseSectionAdapter.AllChooserListener? = null
}
