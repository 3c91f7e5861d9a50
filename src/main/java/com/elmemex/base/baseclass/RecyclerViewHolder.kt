/*
 * Row holder whose helpers look up a child by id on each call, then set its text, image or
 * selected state.
 */
package com.elmemex.base.baseclass

import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.elmemex.base.R

class RecyclerViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    /** Glide options of [setImage] with a path; a row may change them first. */
    val options = RequestOptions().error(R.drawable.ic_file)

    /**
     * Throws if the row lacks the id, unlike setText.
     */
    fun getView(id: Int): View = itemView.findViewById(id)

    /**
     * After erasure both getView overloads take an Int and return View, so this one needs a
     * distinct JVM name.
     */
    @JvmName("getTypedView")
    fun <T : View> getView(id: Int): T = itemView.findViewById(id)

    /** Rows that lack the view are left as they are. */
    fun setText(id: Int, text: CharSequence?) {
        itemView.findViewById<TextView?>(id)?.text = text
    }

    fun setImage(id: Int, resId: Int) {
        getView<ImageView>(id).setImageResource(resId)
    }

    fun setImage(id: Int, drawable: Drawable) {
        getView<ImageView>(id).setImageDrawable(drawable)
    }

    fun setImage(id: Int, path: String?) {
        // Every call uses the shared options, so a change made by one row applies to all.
        Glide.with(itemView).load(path).apply(options).into(getView<ImageView>(id))
    }

    /**
     * Throws if the row lacks the id.
     */
    fun setImageSelect(id: Int, selected: Boolean) {
        getView(id).isSelected = selected
    }
}
