package com.elmemex.base.baseclass

/** A group header and its items. Items are folded away until the section is unfolded. */
open class SectionData<G, S> {
    var groupData: G? = null
    var id = 0
    /** Adapter position of the header, kept by the adapter; the items follow it. */
    var groupPosition = 0
    private var fold = true
    val isFold get() = fold
    private val items = ArrayList<S>()
    val itemData: List<S> get() = items

    fun setFold(fold: Boolean) {
        this.fold = fold
    }

    fun addItem(item: S) {
        items.add(item)
    }

    fun addAllItem(items: Collection<S>) {
        this.items.addAll(items)
    }

    fun removeAllItem(items: Collection<S>) {
        this.items.removeAll(items.toSet())
    }
}
