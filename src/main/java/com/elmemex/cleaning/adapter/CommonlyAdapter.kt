/*
 * Binds a list of TitleBean entries into rows, using a top or bottom layout chosen once for the
 * whole adapter by isTop. The entry whose activity is AllFileActivity instead shows external
 * storage use as a progress fraction plus formatted used and available sizes. Row clicks go to
 * itemOnClick with the bound entry. In top mode each row's describe view is stored in describeView
 * under its title, so callers can update that text later.
 */
package com.elmemex.cleaning.adapter

import android.content.Context
import android.os.Build
import android.os.Environment
import android.os.StatFs
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.elmemex.base.baseclass.RecyclerViewHolder
import com.elmemex.cleaning.R
import com.elmemex.cleaning.bean.TitleBean
import com.elmemex.cleaning.ui.activity.AllFileActivity
import com.elmemex.cleaning.utils.getSizeString
import com.elmemex.cleaning.view.CircularProgress

class CommonlyAdapter(private val context: Context,private val list:List<TitleBean>,private val isTop:Boolean):RecyclerView.Adapter<RecyclerViewHolder>(){
    /**
     * Filled only in top mode and keyed by title, so a duplicate title keeps only the last bound
     * view, and rebinding a recycled row replaces its entry.
     */
    var describeView = HashMap<String,View>()

    var itemOnClick:ItemOnClick<TitleBean>? = null
    override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): RecyclerViewHolder {
        return if(isTop){
            val view = LayoutInflater.from(context).inflate(R.layout.item_commonly_top_clean,viewGroup,false)
            RecyclerViewHolder(view)
        }else{
            val view = LayoutInflater.from(context).inflate(R.layout.item_commonly_bottom_clean,viewGroup,false)
            RecyclerViewHolder(view)
        }
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(viewHolder: RecyclerViewHolder, pos: Int) {
        val data = list[pos]
        // StatFs.totalBytes and availableBytes exist from API 18, so on older devices even the
        // all-file entry takes the icon branch.
        if(data.activity==AllFileActivity::class.java&&Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN_MR2){
            val progress = viewHolder.getView(R.id.progress) as CircularProgress
            progress.visibility = View.VISIBLE
            val storageBean = StatFs(Environment.getExternalStorageDirectory().absolutePath)
            val totalSize = storageBean.totalBytes
            val availableBlocksLong = storageBean.availableBytes
            // Example: 64 GB total with 16 GB available gives 48 GB used and a progress of 48/64 =
            // 0.75.
            val usedStorage = totalSize - availableBlocksLong
            progress.setProgress(usedStorage.toFloat() / totalSize)
            viewHolder.setText(R.id.describe, context.getString(R.string.allfileDes).format(
                    getSizeString(usedStorage),
                    getSizeString(availableBlocksLong)
            ))
        }else{
            // The !! throws if an entry bound here has no icon.
            viewHolder.setImage(R.id.setting,data.icon!!)
            if(isTop){
                viewHolder.setText(R.id.describe,data.describe?:"")
            }
        }
        viewHolder.setText(R.id.title,data.title?:"")
        viewHolder.itemView.setOnClickListener { view: View ->
            itemOnClick?.onMyClick(view,data)
        }
        if(isTop){
            saveView(viewHolder.getView(R.id.describe),pos)
        }
    }

    private fun saveView(view: View,pos: Int){
        list[pos].title?.let { describeView.put(it, view) }
    }

}
