/*
 * Presenters hold a nullable view that attachView sets and detachView clears; the view's callbacks
 * all default to doing nothing.
 */
package com.qb.camera.module.base

open class BasePresenter {
    var view: BaseView? = null

    fun attachView(view: BaseView) {
        this.view = view
    }

    fun detachView() {
        view = null
    }
}

interface BaseView {
    fun showLoading() {}

    fun hideLoading() {}

    fun showError() {}
}
