/*
 * Base for a grouped list where each position is either a title row or an item row, as the
 * subclass reports through myGetItemViewType. The ViewType code is what RecyclerView gets as the
 * view type. onCreateViewHolder maps that code back to the title or item layout, and
 * onBindViewHolder sends each position to onBindTitleView or onBindItemView. findNextTitle and
 * findPreTitle scan from a position for the nearest title, bounded by getListSize. Clicks go out
 * through itemOnClick, which takes any model type.
 */
package com.elmemex.cleaning.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.elmemex.base.baseclass.RecyclerViewHolder

abstract class GroupBaseAdapter(val context: Context) : RecyclerView.Adapter<RecyclerViewHolder>() {

    var itemOnClick: ItemOnClick<Any>? = null

    /**
     * These int codes are returned by getItemViewType and mapped back in onCreateViewHolder.
     */
    enum class ViewType(val type: Int) {
        TITLE_TYPE(1),// 头部
        ITEM_TYPE(2)// item
    }

    // 绑定类型
    protected abstract fun myGetItemViewType(position: Int): ViewType

    // 是否显示当前title项
    protected open fun isShow(position: Int): Boolean {
        return true
    }

    // 头部视图布局
    protected abstract fun getTitleViewRes(): Int

    // item视图布局
    protected abstract fun getItemViewRes(): Int

    // 头部视图更新
    protected abstract fun onBindTitleView(viewHolder: RecyclerViewHolder, position: Int)

    // item视图更新
    protected abstract fun onBindItemView(viewHolder: RecyclerViewHolder, position: Int)


    protected open fun getListSize(): Int {
        return itemCount
    }

    // 查找后面标题位置
    protected fun findNextTitle(position: Int): Int {
        // With no later title the result is getListSize(); e.g. types T,I,I,T,I: from 1 gives 3,
        // from 3 gives 5.
        var nextPos = getListSize()
        val itemCount = getListSize()
        for (i in position + 1 until itemCount) {
            val itemViewType = myGetItemViewType(i)
            if (itemViewType == ViewType.TITLE_TYPE) {
                nextPos = i
                break
            }
        }
        return nextPos
    }

    // 查找前面的标题布局
    protected fun findPreTitle(position: Int): Int {
        // Stays 0 when no earlier title exists or position is 0; e.g. types T,I,I,T,I: from 2
        // gives 0, from 4 gives 3.
        var prePos = 0
        if (position > 0) {
            for (i in position - 1 downTo 0) {
                val itemViewType = myGetItemViewType(i)
                if (itemViewType == ViewType.TITLE_TYPE) {
                    prePos = i
                    break
                }
            }
        }
        return prePos
    }

    override fun getItemViewType(position: Int): Int {
        var mPos = position
        // A hidden position takes the type of the next position that isShow accepts.
        while (!isShow(mPos)) {
            mPos++
        }
        return myGetItemViewType(mPos).type
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, type: Int): RecyclerViewHolder {
        // An unknown code falls back to the item layout.
        val viewTypeIn = ViewType.values().find { it.type == type } ?:
                ViewType.ITEM_TYPE
        val viewRes = when (viewTypeIn) {
            ViewType.TITLE_TYPE -> {
                getTitleViewRes()
            }
            else -> {
                getItemViewRes()
            }
        }
        val view = LayoutInflater.from(context).inflate(viewRes, viewGroup, false)
        return RecyclerViewHolder(view)
    }

    override fun onBindViewHolder(viewHolder: RecyclerViewHolder, position: Int) {
        val viewType = myGetItemViewType(position)
        when (viewType) {
            ViewType.TITLE_TYPE -> {
                onBindTitleView(viewHolder, position)
            }
            ViewType.ITEM_TYPE -> {
                onBindItemView(viewHolder, position)
            }
        }
    }

}
