/*
 * Builds the presenter in initView and attaches this fragment as its view; an overriding initView
 * must call super first.
 */
package com.elmemex.base.baseclass

abstract class BaseMvpFragment<V, P : BasePresenter<V>> : BaseFragment2() {
    lateinit var mPresenter: P

    abstract fun createPresenter(): P

    @Suppress("UNCHECKED_CAST")
    override fun initView() {
        mPresenter = createPresenter()
        mPresenter.attachView(this as V)
    }

    fun dismissLoading() {
        loadingDialog.dismiss()
    }
}
