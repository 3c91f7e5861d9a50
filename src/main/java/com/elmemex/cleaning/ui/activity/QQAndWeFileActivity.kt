/*
 * The key extra picks a fixed list of tabs. Each tab becomes a file fragment over its folders, and
 * setUpTabs puts those fragments behind tab labels. Fragments report counts through onFileCount,
 * which finds the reporting fragment's index and writes the count into that tab's label.
 * fragments, tabViews and titles share one order, all set in initView.
 */
package com.elmemex.cleaning.ui.activity

import android.widget.TextView
import androidx.fragment.app.Fragment
import com.elmemex.base.baseclass.BaseActivity2
import com.elmemex.cleaning.R
import com.elmemex.cleaning.presenter.FileKind
import com.elmemex.cleaning.ui.fragment.FileCountCallback
import com.elmemex.cleaning.ui.fragment.QQAndWeFileFragment

/** QQ's ("qq") or WeChat's ("we") received files, a tab for each kind. */
class QQAndWeFileActivity : BaseActivity2(), FileCountCallback {
    private class Tab(
        val title: String, val folders: List<String>, val style: Int, val kind: FileKind, val isVideo: Boolean = false
    )

    companion object {
        private val tabs = mapOf(
            "we" to listOf(
                Tab("图片", listOf("tencent/MicroMsg/WeiXin", "Pictures/WeiXin"), QQAndWeFileFragment.STLY_G, FileKind.PICTURE),
                Tab("视频", listOf("tencent/MicroMsg/WeiXin", "Movies/WeiXin"), QQAndWeFileFragment.STLY_G, FileKind.ALL, true),
                Tab("文档", listOf("tencent/MicroMsg/Download", "Download/WeiXin"), QQAndWeFileFragment.STLY_L, FileKind.DOC)
            ),
            "qq" to listOf(
                Tab("图片", listOf("tencent/QQ_Images", "Pictures/QQ"), QQAndWeFileFragment.STLY_G, FileKind.PICTURE),
                Tab("视频", listOf("tencent/QQfile_recv", "Movies/QQ"), QQAndWeFileFragment.STLY_G, FileKind.ALL, true),
                Tab("文档", listOf("tencent/QQfile_recv", "Download/QQ"), QQAndWeFileFragment.STLY_L, FileKind.DOC)
            )
        )
    }

    private val fragments = ArrayList<Fragment>()
    private var tabViews = emptyList<TextView>()
    private var titles = emptyList<String>()

    override fun getLayoutId() = R.layout.act_host_clean

    override fun initView() {
        val key = intent.getStringExtra("key")
        setContentText(if (key == "qq") "QQ文件" else "微信文件")
        // A key other than "we" or "qq", or none, gives no tabs, while the title falls back to the
        // second text.
        val kinds = tabs[key].orEmpty()
        titles = kinds.map { it.title }
        val pages = kinds.map {
            it.title to fileFragment(it.folders.map(::storagePath), it.style, it.kind, this, it.isVideo)
        }
        fragments.addAll(pages.map { it.second })
        tabViews = setUpTabs(findViewById(R.id.tabs), R.id.host, pages)
    }

    override fun onFileCount(count: Int, fragment: Fragment) {
        val index = fragments.indexOf(fragment)
        // A fragment not in the list (index -1) is ignored; for example, the second tab reporting
        // 7 shows its title followed by (7).
        if (index >= 0) tabViews[index].text = "${titles[index]}($count)"
    }
}
