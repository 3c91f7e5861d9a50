/*
 * Shows a flat list that mixes group titles and video entries as a grouped grid, where each entry
 * and each group has a check state. Element class decides the view type, and the grid gives titles
 * a full row and entries one cell. Ticking a title sets every entry up to findNextTitle, and
 * ticking an entry recomputes its title from the entries between findPreTitle and findNextTitle.
 * Both paths report through itemOnClick and mutate only the beans' isCheck flags, never the list
 * itself.
 */
package com.elmemex.cleaning.adapter

import android.content.Context
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.elmemex.base.baseclass.RecyclerViewHolder
import com.elmemex.cleaning.R
import com.elmemex.cleaning.bean.ImageBean
import com.elmemex.cleaning.bean.TitleBean_Group
import com.elmemex.cleaning.utils.getSizeString

class ShortVideoAdapter(context: Context, val list: List<Any>) : GroupBaseAdapter(context) {
    override fun myGetItemViewType(position: Int): ViewType {
        // Elements of any other class are laid out as items, but onBindItemView's safe cast makes
        // them bind nothing.
        return when (list[position]) {
            is ImageBean -> ViewType.ITEM_TYPE
            is TitleBean_Group -> ViewType.TITLE_TYPE
            else -> ViewType.ITEM_TYPE
        }
    }

    override fun getListSize(): Int {
        return list.size
    }

    override fun getTitleViewRes(): Int {
        return R.layout.item_short_video_title_clean
    }

    override fun getItemViewRes(): Int {
        return R.layout.item_short_video_item_clean
    }

    override fun onBindTitleView(viewHolder: RecyclerViewHolder, position: Int) {
        val titleBean_group = list[position] as? TitleBean_Group ?: return
        viewHolder.setText(R.id.appLabel, titleBean_group.title)
        val drawable = titleBean_group.iconD
        if(drawable!=null){
            viewHolder.setImage(R.id.appIcon,drawable)
        }else{
            viewHolder.setImage(R.id.appIcon,R.drawable.ic_android)
        }
        viewHolder.setText(R.id.shortVideoSize,getSizeString(titleBean_group.itemSize))
        viewHolder.setImageSelect(R.id.allChoose, titleBean_group.isCheck)
        // Computed once per bind and captured by the listener, so the click uses the group bounds
        // from the last bind.
        val findNextTitle = findNextTitle(position)
        viewHolder.getView(R.id.allChoose).setOnClickListener {
            var pos = position
            // The view's selected state is toggled first and becomes the source of truth for the
            // title and its entries.
            val checkAll = !it.isSelected
            it.isSelected = checkAll
            titleBean_group.isCheck = checkAll
            itemOnClick?.onCheckItemPos(pos,checkAll)
            // Starts at the title's own position, which the cast skips; with a title at 0 and the
            // next title at 4, entries 1 to 3 are set.
            while (pos < findNextTitle) {
                val videoBean = list[pos++] as? ImageBean ?: continue
                videoBean.isCheck = checkAll
            }
            // A full refresh is needed because every entry in the group may change its check mark.
            notifyDataSetChanged()
        }
    }

    override fun onBindItemView(viewHolder: RecyclerViewHolder, position: Int) {
        val videoBean = list[position] as? ImageBean ?: return
        with(viewHolder.options) {
            placeholder(R.drawable.ic_video_manage)
            error(R.drawable.ic_video_manage)
            fitCenter()
            centerCrop()
        }
        // Hidden entries collapse to GONE and skip image loading and listener setup.
        if (!videoBean.isShow) {
            viewHolder.itemView.visibility = View.GONE
            return
        }
        viewHolder.itemView.visibility = View.VISIBLE
        viewHolder.setImage(R.id.videoView, videoBean.absolutePath)
        viewHolder.setImageSelect(R.id.choose, videoBean.isCheck)
        viewHolder.itemView.setOnClickListener {
            itemOnClick?.onMyClick(it, videoBean)
        }
        // Both bounds are captured so the check-all test below covers only this entry's group.
        val t_position = findPreTitle(position)
        val findNextTitle = findNextTitle(position)
        viewHolder.getView(R.id.choose).setOnClickListener {
            it.apply {
                val checkSingle = !isSelected
                isSelected = checkSingle
                videoBean.isCheck = checkSingle
                itemOnClick?.onCheckItemPos(position,checkSingle)
            }
            // the group title is checked only when every item in its group is checked
            val checkAll =
                list.subList(t_position + 1, findNextTitle)
                    .all { it is ImageBean && it.isCheck }
            val t_group = list[t_position]
            if (t_group is TitleBean_Group) {
                // Refreshes only when the title's state actually flips, so most taps skip the full
                // rebind.
                if (checkAll != t_group.isCheck) {
                    t_group.isCheck = checkAll
                    notifyDataSetChanged()
                }
            }
        }
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        val layoutManager = recyclerView.layoutManager
        if (layoutManager is GridLayoutManager) {
            // Title rows take the whole span count, and entries take one cell each.
            layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                override fun getSpanSize(position: Int): Int {
                    return when (myGetItemViewType(position)) {
                        ViewType.TITLE_TYPE -> {
                            layoutManager.spanCount
                        }
                        ViewType.ITEM_TYPE -> {
                            1
                        }
                    }
                }
            }
        }
    }
}
