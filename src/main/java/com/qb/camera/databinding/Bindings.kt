/*
 * Ties each layout to typed view fields. Most classes look up their views once, in the
 * constructor, from the root they are given. inflate builds that root from the layout with no
 * parent, and bind wraps a view that is already inflated. A missing id fails at construction,
 * because a null lookup cannot go into the non-null fields.
 */
package com.qb.camera.databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewbinding.ViewBinding
import com.tuopu.xpxja.R

// View bindings, written by hand as the build plugin would generate them: one class a layout.

class ActivitySplashBinding(private val rootView: View) : ViewBinding {
    val launchProgressBar: ProgressBar = rootView.findViewById(R.id.launchProgressBar)

    override fun getRoot() = rootView

    companion object {
        /**
         * Inflating with a null parent and attachToRoot false leaves the root unattached until
         * setContentView adds it.
         */
        fun inflate(inflater: LayoutInflater) = ActivitySplashBinding(inflater.inflate(R.layout.activity_splash, null, false))
    }
}

/**
 * Looks up the login dialog's five views at once, so all of them must exist in dialog_login.
 */
class DialogLoginBinding(private val rootView: View) : ViewBinding {
    val closeIv: ImageView = rootView.findViewById(R.id.closeIv)
    val tvSubmit: TextView = rootView.findViewById(R.id.tvSubmit)
    val edLoginName: EditText = rootView.findViewById(R.id.edLoginName)
    val edLoginPassword: EditText = rootView.findViewById(R.id.edLoginPassword)
    val tvLoginUserError: TextView = rootView.findViewById(R.id.tvLoginUserError)

    override fun getRoot() = rootView

    companion object {
        fun inflate(inflater: LayoutInflater) = DialogLoginBinding(inflater.inflate(R.layout.dialog_login, null, false))
    }
}

/**
 * Gets its views through the constructor instead of looking them up, so whoever builds it must
 * pass the root and every view.
 */
class ActivityPhotoRepairBinding(
    private val rootView: ConstraintLayout,
    val btn: AppCompatTextView,
    val imgBehind: AppCompatImageView,
    val imgFront: AppCompatImageView,
    val line: View,
    val tvBack: AppCompatTextView,
    val tvFront: AppCompatTextView
) : ViewBinding {
    override fun getRoot() = rootView
}

class ToolbarLayoutSaveResultBinding(private val rootView: View) : ViewBinding {
    val tvToolbarTitle: TextView = rootView.findViewById(R.id.tvToolbarTitle)

    override fun getRoot() = rootView

    companion object {
        /**
         * bind wraps a toolbar that is already part of an inflated screen, so no inflating happens
         * here.
         */
        fun bind(view: View) = ToolbarLayoutSaveResultBinding(view)
    }
}

class ItemTemplateCategoryBinding(private val rootView: View) : ViewBinding {
    val img: ImageView = rootView.findViewById(R.id.img)
    val firstItem: View = rootView.findViewById(R.id.firstItem)

    override fun getRoot() = rootView

    companion object {
        /**
         * Used for item views that a list has already inflated; each bind repeats the two lookups.
         */
        fun bind(view: View) = ItemTemplateCategoryBinding(view)
    }
}

/**
 * Holds the picture screen's preview, its save controls, and its loading and error views.
 */
class ActivityLzpxfPictureBinding(private val rootView: View) : ViewBinding {
    val ivBack: ImageView = rootView.findViewById(R.id.ivBack)
    val backHomeIv: ImageView = rootView.findViewById(R.id.backHomeIv)
    val saveTv: TextView = rootView.findViewById(R.id.saveTv)
    val saveBtn: TextView = rootView.findViewById(R.id.saveBtn)
    val imgPreview: ImageView = rootView.findViewById(R.id.imgPreview)
    val showOriginalIv: ImageView = rootView.findViewById(R.id.showOriginalIv)
    val blurView: View = rootView.findViewById(R.id.blurView)
    val loadLl: View = rootView.findViewById(R.id.loadLl)
    val loadIv: ImageView = rootView.findViewById(R.id.loadIv)
    val scanIv: ImageView = rootView.findViewById(R.id.scanIv)
    val loadProgressBar: ProgressBar = rootView.findViewById(R.id.loadProgressBar)
    val loadProgressTv: TextView = rootView.findViewById(R.id.loadProgressTv)
    val tvAgainTips: TextView = rootView.findViewById(R.id.tvAgainTips)
    val loadError: View = rootView.findViewById(R.id.loadError)

    override fun getRoot() = rootView

    companion object {
        fun inflate(inflater: LayoutInflater) =
            ActivityLzpxfPictureBinding(inflater.inflate(R.layout.activity_lzpxf_picture, null, false))
    }
}
