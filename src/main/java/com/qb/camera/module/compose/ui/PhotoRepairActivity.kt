/*
 * Shows a photo-repair intro screen: a square example image, a looping reveal animation on a
 * clipped copy of it, a banner of templates loaded from the server, and a button that starts the
 * repair flow. onCreateFollow wires everything in order: analytics, status bar, button routing,
 * image sizing, the Glide load that builds the animator, and the template request whose result
 * fills the banner. The button sends VIP users to ChoosePictureActivity and everyone else to
 * ChoosePayActivity. openTemplate, the EasyPermissions callbacks and onActivityResult share
 * pendingTemplateId, so a template chosen before storage access is granted is opened once access
 * arrives. onDestroy cancels the animator created in the Glide callback.
 */
package com.qb.camera.module.compose.ui

import entity.TemplateEntity
import entity.TemplatePage
import app.api.ApiResponse
import android.Manifest
import android.animation.Animator
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.drawable.ClipDrawable
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.animation.LinearInterpolator
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewbinding.ViewBinding
import androidx.viewbinding.ViewBindings
import state.AppState
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.bumptech.glide.request.RequestOptions
import com.gyf.immersionbar.ImmersionBar
import com.qb.camera.App
import com.qb.camera.databinding.ActivityPhotoRepairBinding
import com.qb.camera.databinding.ItemTemplateCategoryBinding
import com.qb.camera.databinding.ToolbarLayoutSaveResultBinding
import com.qb.camera.module.base.BaseActivity
import com.qb.camera.module.base.BaseObserver
import com.qb.camera.module.base.BasePresenter
import com.qb.camera.module.camera.ui.ChoosePictureActivity
import com.qb.camera.module.home.model.bean.UserEntity
import com.qb.camera.module.home.ui.ChoosePayActivity
import com.qb.camera.module.home.ui.MasterplateItemFragment
import com.tuopu.xpxja.R
import com.umeng.analytics.MobclickAgent
import com.zhpan.bannerview.BannerViewPager
import com.zhpan.bannerview.BaseBannerAdapter
import com.zhpan.bannerview.BaseViewHolder
import click.setOnSingleClickListener
import utils.ImageLoadUtils.loadRoundImage
import anim.AnimationUtils
import app.helper.IdentityHasher
import event.FinishEvent
import storage.LocalStorage
import listener.BannerClickListener
import network.HttpClient
import network.applySchedulers
import com.bumptech.glide.Glide
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import pub.devrel.easypermissions.AfterPermissionGranted
import pub.devrel.easypermissions.AppSettingsDialog
import pub.devrel.easypermissions.EasyPermissions
import model.ImageResult
import app.click.AppLogger
import presenter.HairPaintPresenter
import contract.HairPaintView

/**
 * Uses HairPaintPresenter as its presenter, but every HairPaintView callback here has an empty
 * body, so presenter results change nothing on screen.
 */
class PhotoRepairActivity : BaseActivity<ViewBinding, BasePresenter>(), HairPaintView, EasyPermissions.PermissionCallbacks {

    /**
     * Created only after the example image finishes loading, so it stays null if the load fails or
     * the screen closes first.
     */
    var animator: ValueAnimator? = null

    val storagePermissions = arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.WRITE_EXTERNAL_STORAGE)

    override fun createPresenter(): BasePresenter {
        return HairPaintPresenter()
    }

    override fun onItemsLoaded(items: MutableList<*>?) {}

    override fun onRetry() {}

    override fun onEmpty() {}

    @SuppressLint("ClickableViewAccessibility")
    override fun onCreateFollow(savedInstanceState: Bundle?) {
        setTitleText("照片修复")

        if (AppState.privacyAgreed && (!TextUtils.isEmpty("YOUR_UMENG_APP_KEY") || !TextUtils.isEmpty("YOUR_UMENG_APP_KEY"))) {
            // Analytics events are sent only when AppState.privacyAgreed is set.
            MobclickAgent.onEvent(App.getContext(), "old_photo_page")
            AppLogger.log("um eventId：old_photo_page")
        }
        // The ImmersionBar calls only collect settings; init() is what applies the white status
        // bar with dark icons.
        val immersionBar = ImmersionBar.with(this)
        immersionBar.statusBarColor(R.color.white)
        immersionBar.statusBarDarkFont(true)
        immersionBar.fitsSystemWindows(true)
        immersionBar.init()

        AnimationUtils.animateView((binding as ActivityPhotoRepairBinding).btn)

        (binding as ActivityPhotoRepairBinding).btn.setOnSingleClickListener {
            if (AppState.privacyAgreed && (!TextUtils.isEmpty("YOUR_UMENG_APP_KEY") || !TextUtils.isEmpty("YOUR_UMENG_APP_KEY"))) {
                MobclickAgent.onEvent(App.getContext(), "old_photo_but_click")
                AppLogger.log("um eventId：old_photo_but_click")
            }
            if (AppState.user == null) {
                LocalStorage.mmkv?.decodeParcelable("USER_INFO", UserEntity::class.java)
            }

            // A user counts as VIP through the VIP info, unless it is ignored, or through a permanent or unexpired membership
            val isVip = if (AppState.privacyAgreed) {
                AppState.user?.let {
                    if (!AppState.attributeVipIgnored && AppState.attribute!!.vip) {
                        true
                    } else {
                        if (it.isPermanent || !it.isExpired) {
                            true
                        } else {
                            false
                        }
                    }
                } ?: run {
                    false
                }
            } else {
                // When AppState.privacyAgreed is false nobody counts as VIP, so the button always opens
                // the pay screen.
                false
            }

            // The VIP path finishes this screen, so pressing back in the picture screen skips it.
            // The pay path keeps it open, so the user returns here after paying.
            if (isVip) {
                val intent = ChoosePictureActivity.open(this, "lzpxf")
                startActivity(intent)
                finish()
            } else {
                //没有开过通，跳转开通页
                val intent = Intent(this, ChoosePayActivity::class.java)
                intent.putExtra("from", 2)
                startActivity(intent)
            }
        }


        (binding as ActivityPhotoRepairBinding).imgBehind.layoutParams.width = IdentityHasher.getScreenWidth()
        (binding as ActivityPhotoRepairBinding).imgBehind.layoutParams.height = IdentityHasher.getScreenWidth()
        (binding as ActivityPhotoRepairBinding).imgBehind.requestLayout()

        (binding as ActivityPhotoRepairBinding).imgFront.layoutParams.width = IdentityHasher.getScreenWidth()
        (binding as ActivityPhotoRepairBinding).imgFront.layoutParams.height = IdentityHasher.getScreenWidth()
        (binding as ActivityPhotoRepairBinding).imgFront.requestLayout()

        // Both image views were just sized to a square one screen width wide, and CenterCrop fills
        // that square without distortion.
        RequestOptions().transform(CenterCrop()).let {
            Glide.with(this).load(R.drawable.ic_photo_repair_example_new).apply(it)
                .listener(object : RequestListener<Drawable> {
                    override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                        // ClipDrawable with START gravity and HORIZONTAL orientation shows only a
                        // left slice of the image. Its width is level/10000 of the full image, so
                        // level 0 shows nothing and 10000 shows all of it.
                        val clipDrawable = ClipDrawable(
                            resource,
                            Gravity.START,
                            ClipDrawable.HORIZONTAL,
                        )
                        (binding as ActivityPhotoRepairBinding).imgBehind.setImageDrawable(clipDrawable)
                        // 执行动画效果
                        val endValue = IdentityHasher.getScreenWidth().toFloat()
                        // Going 0 → width → 0 in 5000 ms with a linear interpolator makes each
                        // sweep out or back take 2500 ms before the loop repeats.
                        animator = ValueAnimator.ofFloat(0f, endValue, 0f)
                        animator?.duration = 5000 // 动画持续时间
                        animator?.repeatCount = ValueAnimator.INFINITE // 无限循环
                        animator?.interpolator = LinearInterpolator() // 线性插值器
                        animator?.addUpdateListener { animation ->
                            val value = animation.animatedValue as Float
                            // Example with a width of 1080: at value 540 the level is 5000, so the
                            // left half is shown and the line sits at x = 540, on the clip edge.
                            clipDrawable.level = ((value / endValue) * 10000).toInt()
                            (binding as ActivityPhotoRepairBinding).line.translationX = value
                        }
                        animator?.addListener(object : Animator.AnimatorListener {
                            override fun onAnimationStart(animation: Animator) {
                                // 开始动画的回调
                            }

                            // With INFINITE repeats this never runs on its own. It runs after
                            // cancel() in onDestroy and resets the clip and the line to the start.
                            override fun onAnimationEnd(animation: Animator) {
                                clipDrawable.level = 0
                                (binding as ActivityPhotoRepairBinding).line.translationX = 0f
                            }

                            override fun onAnimationCancel(animation: Animator) {
                                // 取消动画的回调
                            }

                            override fun onAnimationRepeat(animation: Animator) {
                                // 重复动画的回调
                            }
                        })
                        animator?.start()
                        // The clipped copy stays in imgBehind; Glide does not set the plain image over it.
                        return true
                    }

                    // Returning false lets Glide's target handle the failure. No clipped copy or
                    // animator is made in that case.
                    override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean) = false
                })
        }.into((binding as ActivityPhotoRepairBinding).imgBehind)

        // Requests only the first page of templates for "lzpxf", of
        // MasterplateItemFragment.PAGE_SIZE items.
        HttpClient.instance.getTemplates("lzpxf", 1, MasterplateItemFragment.PAGE_SIZE).applySchedulers()
            .subscribe(object : BaseObserver<ApiResponse>() {
                override fun onNext(t: ApiResponse) {
                    val templates = t.dataAs(TemplatePage::class.java).list
                    // The banner is looked up by id because it is not among the views passed to
                    // the binding. Each onNext call sets the adapter and click listener, creates
                    // the banner and loads the list.
                    findViewById<BannerViewPager<TemplateEntity>>(R.id.bannerViewPager).apply {
                        setAdapter(Adapter())
                        // The listener receives the same template list that is shown, so a clicked
                        // page can be matched to its entry.
                        setOnPageClickListener(BannerClickListener(templates, this@PhotoRepairActivity, 0))
                        create()
                        refreshData(templates)
                    }
                }
            })
    }

    /**
     * Inflates the layout and checks the required views one by one, each check nested inside the
     * previous one. Only if all are found does it build ActivityPhotoRepairBinding; otherwise it
     * falls through to the throw.
     */
    override fun getViewBinding(): ViewBinding {
        val view = layoutInflater.inflate(R.layout.activity_photo_repair, null, false)
        // Tracks the view being looked up so that a missing one can be reported
        var id = R.id.btn
        val btn = ViewBindings.findChildViewById<AppCompatTextView>(view, R.id.btn)
        if (btn != null) {
            id = R.id.imgBehind
            val imgBehind = ViewBindings.findChildViewById<AppCompatImageView>(view, R.id.imgBehind)
            if (imgBehind != null) {
                id = R.id.imgFront
                val imgFront = ViewBindings.findChildViewById<AppCompatImageView>(view, R.id.imgFront)
                if (imgFront != null) {
                    id = R.id.line
                    val line = ViewBindings.findChildViewById<View>(view, R.id.line)
                    if (line != null) {
                        id = com.qb.report.R.id.title
                        val titleView = ViewBindings.findChildViewById<View>(view, com.qb.report.R.id.title)
                        if (titleView != null) {
                            ToolbarLayoutSaveResultBinding.bind(titleView)
                            id = R.id.tvBack
                            val tvBack = ViewBindings.findChildViewById<AppCompatTextView>(view, R.id.tvBack)
                            if (tvBack != null) {
                                id = R.id.tvFront
                                val tvFront = ViewBindings.findChildViewById<AppCompatTextView>(view, R.id.tvFront)
                                if (tvFront != null) {
                                    id = R.id.tvSubTitle
                                    // tvSubTitle and tvTitle must be present for inflation to
                                    // succeed, yet neither is passed into the binding.
                                    if (ViewBindings.findChildViewById<AppCompatTextView>(view, R.id.tvSubTitle) != null) {
                                        id = R.id.tvTitle
                                        if (ViewBindings.findChildViewById<AppCompatTextView>(view, R.id.tvTitle) != null) {
                                            return ActivityPhotoRepairBinding(view as ConstraintLayout, btn, imgBehind,
                                                imgFront, line, tvBack, tvFront)
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // id holds the last view tried, which is the first one missing. For example, if imgFront
        // is absent, id is still R.id.imgFront and the message names that view.
        val resourceName = view.resources.getResourceName(id)
        throw NullPointerException("Missing required view with ID: $resourceName")
    }

    /**
     * This and the following HairPaintView and dialog callbacks have empty bodies, so calls to
     * them have no effect on this screen.
     */
    override fun showLoading() {
    }

    override fun hideLoading() {
    }

    override fun showMessage(message: String?) {
    }

    override fun showError() {
    }

    override fun showResult(result: ImageResult?) {
    }

    override fun showToast(msg: String?) {
    }

    override fun onCancel() {
    }

    override fun onDismiss() {
    }

    override fun onHidden() {
    }

    /**
     * Binds each template to item_template_category, and the banner reuses these holders as pages
     * scroll.
     */
    class Adapter : BaseBannerAdapter<TemplateEntity>() {
        override fun getLayoutId(viewType: Int): Int {
            return R.layout.item_template_category
        }

        override fun bindData(holder: BaseViewHolder, data: TemplateEntity, position: Int, pageSize: Int) {
            val itemBinding = ItemTemplateCategoryBinding.bind(holder.itemView)
            // The first page shows the firstItem view in place of the template image. Every other
            // page shows the image.
            if (position == 0) {
                itemBinding.img.visibility = View.GONE
                itemBinding.firstItem.visibility = View.VISIBLE
            } else {
                itemBinding.firstItem.visibility = View.GONE
                itemBinding.img.visibility = View.VISIBLE
            }
            // Runs for every position, including 0, where the image view is hidden but still
            // receives the rounded picture (radius 10).
            loadRoundImage(data.image, itemBinding.img, 10f)
        }
    }

    /**
     * cancel() stops the endless loop so its update listener no longer touches views. The safe
     * call covers an image load that never finished.
     */
    override fun onDestroy() {
        super.onDestroy()
        animator?.cancel()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }

    override fun onPermissionsGranted(requestCode: Int, perms: List<String>) {
    }

    override fun onPermissionsDenied(requestCode: Int, perms: List<String>) {
        // 1024 is the storage request made by openTemplate and gets the album prompt. 1025 gets
        // the camera-and-album prompt. Any other code shows an empty rationale.
        val prompt = when (requestCode) {
            1024 -> {
                "开启相册权限，即可开始美化照片"
            }

            1025 -> {
                "开启相机、相册权限，即可开始拍摄"
            }

            else -> {
                ""
            }
        }
        // The dialog sends the user to system settings. The return arrives in onActivityResult
        // with AppSettingsDialog.DEFAULT_SETTINGS_REQ_CODE.
        AppSettingsDialog
            .Builder(this)
            .setPositiveButton("去开启")
            .setTitle("权限未开启")
            .setRationale(prompt)
            .build().show()
    }

    //相册
    @AfterPermissionGranted(1024)
    private fun grantedPicture() {
        // Runs once request 1024 is granted. It retries with the id saved before the request, and
        // this time openTemplate finds the permissions held.
        openTemplate(pendingTemplateId)
    }

    /**
     * Carries the template id across the permission round trip. It stays "" until openTemplate has
     * to ask for access.
     */
    var pendingTemplateId: String = ""

    fun openTemplate(templateId: String) {
        // Needs both read and write storage permission before it opens the picture screen.
        if (EasyPermissions.hasPermissions(this, *storagePermissions)) {
            // Passes the template with an empty category and finishes this screen, so it does not
            // stay under the picture screen.
            val intent = Intent(this, ChoosePictureActivity::class.java)
            intent.putExtra("templateId", templateId)
            intent.putExtra("templateCategoryId", "")
            startActivity(intent)
            finish()
        } else {
            // Saving the id before requesting lets both grantedPicture and onActivityResult resume
            // with the same template.
            pendingTemplateId = templateId
            EasyPermissions.requestPermissions(
                this,
                "请允许获取以下权限，否则功能无法正常使用",
                1024,
                *storagePermissions
            )
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Retries only on a return from the settings screen with storage now granted. If access is
        // still missing, it does nothing and does not ask again.
        if (requestCode == AppSettingsDialog.DEFAULT_SETTINGS_REQ_CODE && EasyPermissions.hasPermissions(this, *storagePermissions)) {
            openTemplate(pendingTemplateId)
        }
    }

    /**
     * ThreadMode.MAIN delivers the event on the main thread, so finish() is called there whatever
     * thread posted the FinishEvent.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventFinish(event: FinishEvent) {
        this.finish()
    }
}
