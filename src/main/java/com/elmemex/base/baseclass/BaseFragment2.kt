/*
 * Base fragment that inflates getLayoutId without attaching it to the container. It runs initView
 * and initListener in onViewCreated, so the view hierarchy exists before they use it.
 */
package com.elmemex.base.baseclass

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.elmemex.base.widget.loaddialog.LoadingDialog

/** Inflates [getLayoutId]; once the view exists calls [initView] and [initListener]. */
abstract class BaseFragment2 : Fragment() {
    /**
     * requireContext throws while detached, so the first use must happen while the fragment is
     * attached.
     */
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
