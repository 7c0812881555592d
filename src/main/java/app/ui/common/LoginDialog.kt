/*
 * Shows a login dialog that cannot be cancelled, sized to 70% of the screen width, and wires its
 * close and submit buttons to separate actions. Both actions keep the dialog and use its binding
 * and onResult. The binding is set only in onCreate, so nothing may read it before the dialog has
 * been shown.
 */
package app.ui.common

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.ViewGroup
import app.helper.IdentityHasher
import click.setOnSingleClickListener
import com.qb.camera.databinding.DialogLoginBinding
import com.tuopu.xpxja.R

class LoginDialog(context: Context, val onResult: ((success: Boolean) -> Unit)?) : Dialog(context, R.style.DialogTheme) {
    lateinit var binding: DialogLoginBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // For example, a width of 1080 gives 756.0, which toInt below turns into 756.
        val width = IdentityHasher.getScreenWidth() * 0.7
        window?.setLayout(width.toInt(), ViewGroup.LayoutParams.WRAP_CONTENT)
        binding = DialogLoginBinding.inflate(layoutInflater)
        setContentView(binding.root)
        window?.setDimAmount(0.7f)
        setCancelable(false)
        setCanceledOnTouchOutside(false)

        binding.closeIv.setOnSingleClickListener(DismissLoginAction(this))
        binding.tvSubmit.setOnSingleClickListener(SubmitLoginAction(this))
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
    }

    companion object {

    }
}
