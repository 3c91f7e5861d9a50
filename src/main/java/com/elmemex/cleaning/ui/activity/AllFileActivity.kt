/*
 * Lists one folder at a time in an inline adapter over files. open replaces the list and redraws
 * it. A folder tap opens that folder, a file tap hands it to toAppOpenFile, and back climbs until
 * root.
 */
package com.elmemex.cleaning.ui.activity

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.elmemex.base.baseclass.BaseActivity2
import com.elmemex.base.baseclass.RecyclerViewHolder
import com.elmemex.cleaning.R
import com.elmemex.cleaning.bean.AllFileBean
import com.elmemex.cleaning.utils.toAppOpenFile
import kotlinx.android.synthetic.main.act_list_clean.*
import java.io.File

/** Browses external storage, or the folder of "sd_path_key": folders first, then files. */
class AllFileActivity : BaseActivity2() {
    /**
     * The folder that back stops at; current is the one shown.
     */
    private lateinit var root: File
    private lateinit var current: File
    private val files = ArrayList<File>()

    private val adapter = object : RecyclerView.Adapter<RecyclerViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = RecyclerViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_music_clean, parent, false)
        )

        override fun getItemCount() = files.size

        override fun onBindViewHolder(holder: RecyclerViewHolder, position: Int) {
            val file = files[position]
            // An AllFileBean is built on each bind for the date text, the size text and the icon
            // path.
            val bean = AllFileBean(file)
            holder.setText(R.id.title, file.name)
            holder.setText(R.id.author, bean.fileDate)
            // Folders show no size and the fold drawable; files load their icon from the path.
            holder.setText(R.id.size, if (file.isDirectory) "" else bean.fileSizeString)
            if (file.isDirectory) holder.setImage(R.id.setting, R.drawable.fold) else holder.setImage(R.id.setting, bean.fileIcon)
            // The selection controls of the shared row layout are hidden here.
            holder.getView(R.id.fileSelectRoot).visibility = View.GONE
            holder.itemView.setOnClickListener { if (file.isDirectory) open(file) else toAppOpenFile(file) }
        }
    }

    override fun getLayoutId() = R.layout.act_list_clean

    override fun initView() {
        setContentText("文件管理")
        root = File(intent.getStringExtra("sd_path_key") ?: storagePath())
        listTitle.isVisible = true
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = adapter
        open(root)
    }

    private fun open(dir: File) {
        current = dir
        listTitle.text = dir.path
        files.clear()
        // listFiles gives null for an unreadable folder, which is shown as empty. Sorting puts
        // folders first, since false orders before true, then sorts names ignoring case: folder A,
        // then a.jpg, then b.txt.
        files.addAll(dir.listFiles().orEmpty().sortedWith(compareBy({ !it.isDirectory }, { it.name.lowercase() })))
        adapter.notifyDataSetChanged()
    }

    /** Back goes up a folder until the root. */
    override fun onBackPressed() {
        // File equality compares paths; a missing parent falls back to root.
        if (current != root) open(current.parentFile ?: root) else super.onBackPressed()
    }
}
