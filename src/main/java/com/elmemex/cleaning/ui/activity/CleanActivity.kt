/*
 * Lists the sections held in CleanFragment.adapterData as one row per app. Every item of a checked
 * section starts checked. The clean button shows the total of the checked sizes. On clean, all
 * files of the checked beans are deleted off the main thread, and the screen then finishes with
 * CleanFragment.isClean as the result.
 */
package com.elmemex.cleaning.ui.activity

import android.graphics.drawable.BitmapDrawable
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import com.elmemex.base.baseclass.BaseActivity2
import com.elmemex.cleaning.R
import com.elmemex.cleaning.adapter.CheckSectionAdapter
import com.elmemex.cleaning.bean.GarbageBean
import com.elmemex.cleaning.ui.fragment.CleanFragment
import com.elmemex.cleaning.utils.getSizeString
import kotlinx.android.synthetic.main.act_list_clean.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File

/** The junk the clean tab found, entry by entry; the checked sections start checked. */
class CleanActivity : BaseActivity2() {
    private lateinit var adapter: CheckSectionAdapter<GarbageBean>

    override fun getLayoutId() = R.layout.act_list_clean

    override fun initView() {
        setContentText("垃圾详情")
        // A null adapterData gives an empty list.
        val sections = CleanFragment.adapterData.orEmpty()
        listTitle.isVisible = true
        // The headline total comes from the long extra, or 0 when it is absent.
        listTitle.text = "共发现垃圾 ${getSizeString(intent.getLongExtra("garbswfswsf", 0))}"
        adapter = CheckSectionAdapter(sections, { holder, bean ->
            holder.setText(R.id.title, bean.appName ?: bean.packageName)
            // The descriptions of its folders, joined with commas.
            holder.setText(R.id.author, bean.items.joinToString { it.des })
            bean.bitmapIcon?.let { holder.setImage(R.id.setting, BitmapDrawable(resources, it)) }
                ?: holder.setImage(R.id.setting, R.drawable.ic_android)
        }, { it.size }, { showClean(adapter.checked.sumOf { it.size }) })
        sections.forEach {
            it.setFold(false)
            // Filling checked here makes the first total include the pre-checked sections.
            if (it.groupData?.isCheck == true) adapter.checked.addAll(it.itemData)
        }
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = adapter
        showClean(adapter.checked.sumOf { it.size })
    }

    override fun initListener() {
        clean.setOnClickListener {
            if (adapter.checked.isEmpty() || !vipOrMembership()) return@setOnClickListener
            // A snapshot of the checked beans to delete.
            val beans = adapter.checked.toList()
            lifecycleScope.launch {
                // Deletion runs on the IO dispatcher. The result is set and the screen finished
                // only after it returns, and lifecycleScope cancels the coroutine if the activity
                // is destroyed first.
                withContext(Dispatchers.IO) { beans.forEach { bean -> bean.items.forEach { it.files.forEach(File::delete) } } }
                setResult(CleanFragment.isClean)
                finish()
            }
        }
    }
}
