/*
 * Wraps each page in the base_title layout: setLayout inflates getLayoutId into baseContent and
 * wires baseBack to finish.
 */
package com.elmemex.base.baseclass

import android.view.View
import android.widget.TextView
import com.elmemex.base.R
import com.elmemex.base.widget.loaddialog.LoadingDialog

/** A screen under the app's title bar, with a back button and a loading dialog. */
abstract class BaseActivity2 : BaseActivity() {
    /**
     * Lazy, but dismissLoadingDialog creates it if it was never shown.
     */
    val loadingDialog by lazy { LoadingDialog(this) }
    var baseBarRoot: View? = null

    override fun setLayout() {
        setContentView(R.layout.base_title)
        // Null until setLayout runs; showNextTitleBar does nothing before then.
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
