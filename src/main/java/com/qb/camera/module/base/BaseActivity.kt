/*
 * Base for screens built from a view binding and a presenter. onCreate runs a fixed order: window
 * flags, binding and content view, presenter creation and attach, event bus registration, then the
 * subclass's own setup. onDestroy undoes the registration and closes the loading dialog.
 */
package com.qb.camera.module.base

import android.app.Dialog
import android.os.Bundle
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.viewbinding.ViewBinding
import com.tuopu.xpxja.R
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

/** A screen with a view binding and a presenter that has the screen as its view. */
abstract class BaseActivity<VB : ViewBinding, P : BasePresenter> : AppCompatActivity() {
    lateinit var binding: VB
    lateinit var mPresenter: P
    private var loadingDialog: Dialog? = null

    abstract fun getViewBinding(): VB

    abstract fun createPresenter(): P

    abstract fun onCreateFollow(savedInstanceState: Bundle?)

    open fun setWindowFlag() {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Window flags go first, since some window features must be requested before
        // setContentView.
        setWindowFlag()
        binding = getViewBinding()
        setContentView(binding.root)
        mPresenter = createPresenter()
        // The cast fails unless the subclass also implements BaseView.
        mPresenter.attachView(this as BaseView)
        // Only screens with a public @Subscribe method are registered, because EventBus rejects a
        // subscriber that has none.
        if (javaClass.methods.any { it.isAnnotationPresent(Subscribe::class.java) }) {
            EventBus.getDefault().register(this)
        }
        onCreateFollow(savedInstanceState)
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        loadingDialog?.dismiss()
        super.onDestroy()
    }

    fun setTitleText(title: String) {
        findViewById<TextView>(R.id.tvToolbarTitle)?.text = title
    }

    fun showLoadingDialog() {
        // The dialog is made on first use and reused after that.
        val dialog = loadingDialog ?: Dialog(this).apply { setContentView(ProgressBar(context)) }
        loadingDialog = dialog
        dialog.show()
    }

    fun hideLoadingDialog() {
        loadingDialog?.dismiss()
    }
}
