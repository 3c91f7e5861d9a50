package com.elmemex.base.baseclass

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.elmemex.base.R
import com.elmemex.base.widget.loaddialog.LoadingDialog

/** Sets the layout of [getLayoutId], then calls [initView] and [initListener]. */
abstract class BaseActivity : AppCompatActivity() {
    abstract fun getLayoutId(): Int

    abstract fun initView()

    open fun initListener() {}

    protected open fun setLayout() {
        setContentView(getLayoutId())
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setLayout()
        initView()
        initListener()
    }
}

/** A screen under the app's title bar, with a back button and a loading dialog. */
abstract class BaseActivity2 : BaseActivity() {
    val loadingDialog by lazy { LoadingDialog(this) }
    var baseBarRoot: View? = null

    override fun setLayout() {
        setContentView(R.layout.base_title)
        baseBarRoot = findViewById(R.id.baseBarRoot)
        findViewById<View>(R.id.baseBack).setOnClickListener { finish() }
        layoutInflater.inflate(getLayoutId(), findViewById(R.id.baseContent), true)
    }

    fun setContentText(resId: Int) {
        setContentText(getString(resId))
    }

    fun setContentText(text: CharSequence) {
        findViewById<TextView>(R.id.baseTitle).text = text
    }

    fun showNextTitleBar() {
        baseBarRoot?.visibility = View.VISIBLE
    }

    fun dismissLoadingDialog() {
        loadingDialog.dismiss()
    }
}
