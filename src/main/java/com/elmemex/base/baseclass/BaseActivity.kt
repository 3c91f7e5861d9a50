/*
 * Base screen whose onCreate runs setLayout, initView and initListener in that order, so views
 * exist before initView looks them up. Subclasses override setLayout to wrap the page.
 */
package com.elmemex.base.baseclass

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity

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
