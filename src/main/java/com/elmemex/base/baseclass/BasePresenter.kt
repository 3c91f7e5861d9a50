/*
 * Holds the attached view, which is null before attachView and after detachView.
 */
package com.elmemex.base.baseclass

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
