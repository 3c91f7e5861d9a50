package com.elmemex.base.baseclass

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.elmemex.base.widget.loaddialog.LoadingDialog

/** Inflates [getLayoutId]; once the view exists calls [initView] and [initListener]. */
abstract class BaseFragment2 : Fragment() {
    val loadingDialog by lazy { LoadingDialog(requireContext()) }

    abstract fun getLayoutId(): Int

    abstract fun initView()

    open fun initListener() {}

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(getLayoutId(), container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        initListener()
    }

    fun dismissLoadingDialog() {
        loadingDialog.dismiss()
    }
}

open class BasePresenter<V> {
    var view: V? = null
        private set

    fun attachView(view: V) {
        this.view = view
    }

    fun detachView() {
        view = null
    }
}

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
