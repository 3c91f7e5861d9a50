/*
 * Keeps apps in the comparator's order. The constructor and setList sort in full, add inserts at
 * the sorted place, and remove drops by package name. Each insert and removal sends its own
 * notification, so rows animate.
 */
package com.elmemex.cleaning.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.elmemex.base.baseclass.RecyclerViewHolder
import com.elmemex.cleaning.bean.AppBean

/** Apps kept in the comparator's order; each row is bound by [binder]. */
class AppAdapter_(
    private val layoutId: Int,
    list: List<AppBean>,
    private val comparator: Comparator<AppBean>
) : RecyclerView.Adapter<RecyclerViewHolder>() {
    private val list = ArrayList(list.sortedWith(comparator))
    var binder: ((RecyclerViewHolder, AppBean) -> Unit)? = null
    val apps: List<AppBean> get() = list

    fun setList(apps: List<AppBean>) {
        list.clear()
        list.addAll(apps.sortedWith(comparator))
        notifyDataSetChanged()
    }

    fun add(app: AppBean) {
        // Inserts before the first larger app, after any equal ones. Example, ascending [1,3,5]
        // plus 3: compare(3,1)>0, compare(3,3)=0, compare(3,5)<0, so index 2.
        val index = list.indexOfFirst { comparator.compare(app, it) < 0 }.takeIf { it >= 0 } ?: list.size
        list.add(index, app)
        notifyItemInserted(index)
    }

    fun remove(packageName: String) {
        // Only the first matching app is removed; an unknown name does nothing.
        val index = list.indexOfFirst { it.packageName == packageName }
        if (index < 0) return
        list.removeAt(index)
        notifyItemRemoved(index)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        RecyclerViewHolder(LayoutInflater.from(parent.context).inflate(layoutId, parent, false))

    override fun getItemCount() = list.size

    override fun onBindViewHolder(holder: RecyclerViewHolder, position: Int) {
        // With no binder set, rows stay unbound.
        binder?.invoke(holder, list[position])
    }
}
