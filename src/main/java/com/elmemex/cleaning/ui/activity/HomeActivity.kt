/*
 * Builds the home screen from three fragments behind a row of tab labels made by setUpTabs. It
 * restores the float overlay if it is switched on, and calls FileManager.start on each resume once
 * MANAGE_EXTERNAL_STORAGE is granted. setUpTabs adds every fragment to the host in one
 * transaction, then switches tabs by showing one fragment and hiding the rest, so each fragment
 * keeps its state across tab changes.
 */
package com.elmemex.cleaning.ui.activity

import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.elmemex.cleaning.R
import com.elmemex.cleaning.file.FileManager
import com.elmemex.cleaning.ui.fragment.CleanFragment
import com.elmemex.cleaning.ui.fragment.CommonlyFragment
import com.elmemex.cleaning.ui.fragment.SettingFragment
import com.hjq.permissions.XXPermissions

/** The clean, tools and settings tabs. */
class HomeActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.act_home_clean)
        setUpTabs(
            findViewById(R.id.tabs), R.id.host,
            listOf("清理" to CleanFragment(), "工具" to CommonlyFragment(), "我的" to SettingFragment())
        )
        FloatWindow.restore(this)
    }

    override fun onResume() {
        super.onResume()
        // The storage scan starts once storage access is granted.
        if (XXPermissions.isGranted(this, android.Manifest.permission.MANAGE_EXTERNAL_STORAGE)) {
            FileManager.start(this)
        }
    }
}

/** A tab for each page in [tabs]; a tap shows its fragment in [host] and hides the others. */
fun FragmentActivity.setUpTabs(tabs: LinearLayout, host: Int, pages: List<Pair<String, Fragment>>): List<TextView> {
    val views = pages.map { (title, _) ->
        TextView(this).apply {
            text = title
            gravity = Gravity.CENTER
            setPadding(0, 24, 0, 24)
            // Width 0 with weight 1 gives every tab an equal share of the row.
            tabs.addView(this, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f))
        }
    }
    // commitNow adds all fragments before select(0) runs its own transaction of show and hide
    // calls on them.
    supportFragmentManager.beginTransaction().apply { pages.forEach { add(host, it.second) } }.commitNow()
    fun select(index: Int) {
        supportFragmentManager.beginTransaction().apply {
            pages.forEachIndexed { i, page -> if (i == index) show(page.second) else hide(page.second) }
        }.commitNow()
        views.forEachIndexed { i, v ->
            v.isSelected = i == index
            v.setTextColor(if (i == index) Color.parseColor("#1976D2") else Color.GRAY)
        }
    }
    views.forEachIndexed { i, v -> v.setOnClickListener { select(i) } }
    select(0)
    // The labels are returned so callers can change their text later, as QQAndWeFileActivity does
    // with file counts.
    return views
}
