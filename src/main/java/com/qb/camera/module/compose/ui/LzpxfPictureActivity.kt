/*
 * This screen takes an image picked elsewhere from the intent extra "imageMedia" and sends its
 * compressed copy for processing with the code "lzpxf". If the network is down or the user is not
 * VIP, it opens the payment screen instead. HairPaintPresenter calls back through the
 * HairPaintView methods: submitImageUrl forwards an uploaded URL, startLoadingAnimation shows the
 * scanning overlay, and handleUploadResult or onUploadComplete close it. previewPaths, bitmap and
 * the two animators are shared across these callbacks. The save buttons write the last loaded
 * bitmap to the album and move on to SavePictureResultActivity.
 */
package com.qb.camera.module.compose.ui

import android.annotation.SuppressLint
import android.animation.ObjectAnimator
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.View
import android.view.Window
import android.view.animation.DecelerateInterpolator
import android.view.animation.LinearInterpolator

import androidx.collection.ArrayMap
import androidx.viewbinding.ViewBinding

import album.ImageSaver

import click.setOnSingleClickListener

import com.gyf.immersionbar.ImmersionBar
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.utils.MediaUtils
import com.luck.picture.lib.utils.PictureFileUtils
import com.qb.camera.App
import com.qb.camera.databinding.ActivityLzpxfPictureBinding
import com.qb.camera.module.base.BaseActivity
import com.qb.camera.module.base.BasePresenter
import com.qb.camera.module.camera.ui.SavePictureResultActivity
import com.qb.camera.module.home.model.bean.UserEntity
import com.qb.camera.module.home.ui.ChoosePayActivity
import com.qb.camera.module.home.ui.MainActivity
import com.tencent.mmkv.MMKV
import com.tuopu.xpxja.R

import app.util.AppUtils

import contract.HairPaintView

import event.FinishEvent
import event.PictureSavedEvent

import com.bumptech.glide.Glide

import listener.ExitDialogListener
import listener.ImageTouchListener

import model.ImageResult

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import presenter.HairPaintPresenter

import state.AppState

import storage.LocalStorage

import target.ImageTarget

import app.click.AppLogger
import app.click.DialogUtils
import app.click.NetworkChecker

/**
 * Extends BaseActivity with the generic ViewBinding type, so every view access goes through a cast
 * of binding to ActivityLzpxfPictureBinding.
 */
class LzpxfPictureActivity : BaseActivity<ViewBinding, BasePresenter>(), HairPaintView {

    // 当前页面的ViewBinding
    private val pictureBinding: ActivityLzpxfPictureBinding
        get() = binding as ActivityLzpxfPictureBinding

    /**
     * Holds the last result loaded by loadImage and is the only source for saveAndShowResult;
     * while it is null, saving shows the failure toast.
     */
    private var bitmap: Bitmap? = null

    /**
     * Both animators are kept as fields so that completion, failure and onDestroy can cancel
     * whichever is running.
     */
    private var progressAnimator: ObjectAnimator? = null
    private var scanAnimator: ObjectAnimator? = null

    // 预览步骤记录集合，每次预览后添加当前路径
    private val previewPaths = ArrayList<String>()

    // 存储数据
    private var originalUrl: String = ""
    /**
     * Last non-empty URL given to submitImageUrl.
     */
    private var remoteUrl: String = ""
    private var fileName: String = ""
    /**
     * Stays empty when the media or its compressPath is missing; checkVipAndSubmit then uploads
     * nothing.
     */
    private var compressedPath: String = ""

    // 请求使用的code
    private val repairCode = "lzpxf"


    /**
     * 提交图片Url请求处理
     */
    override fun submitImageUrl(url: String?) {
        // A null or empty URL is ignored, and no submit request is sent.
        if (!TextUtils.isEmpty(url)) {
            remoteUrl = url ?: ""

            val params = ArrayMap<String, Any>()
            params["imageUrl"] = remoteUrl
            params["code"] = repairCode
            (mPresenter as HairPaintPresenter).submitImage(params)

            // Only the first non-empty URL is kept as originalUrl; later submissions leave it
            // unchanged.
            if (TextUtils.isEmpty(originalUrl)) {
                originalUrl = remoteUrl
            }
        }
    }

    /**
     * 检查VIP状态并开始处理图片
     */
    private fun checkVipAndSubmit() {
        if (AppState.user == null) {
            // 读取本地缓存的用户信息
            val mmkv: MMKV? = LocalStorage.mmkv
            val user = mmkv?.decodeParcelable("USER_INFO", UserEntity::class.java)
        }
        val networkEnable = NetworkChecker.isNetworkAvailable()
        if (networkEnable) {
            // isVip stays false when AppState.user is null, so a missing user goes to the payment
            // screen.
            var isVip = false
            AppState.user?.let { user ->
                isVip = (!AppState.attributeVipIgnored && AppState.attribute!!.vip) || user.isPermanent || !user.isExpired
            }

            if (isVip) {

                // With an empty compressedPath a VIP user sees neither an upload nor the payment
                // screen, because the method returns anyway.
                if (!TextUtils.isEmpty(compressedPath)) {
                    (mPresenter as HairPaintPresenter).uploadImage(this, fileName, compressedPath)
                }
                return
            }
        }

        // 非VIP跳转到支付页面
        val intent = Intent(this, ChoosePayActivity::class.java)
        intent.putExtra("from", 2)
        startActivity(intent)
    }

    /**
     * 显示完成进度,进度条加载到100动画
     */
    private fun showCompleteProgress() {
        // Progress is set to 100 before the animators are cancelled, because cancelling leaves the
        // bar wherever the 0→99 animation had reached.
        pictureBinding.loadProgressBar.progress = 100
        pictureBinding.loadProgressTv.text = String.format(getString(R.string.present_text), "100")
        cancelProgressAnimator()
        cancelScanAnimator()

        // The 800 ms delay keeps the 100% state visible before the overlay is hidden.
        Handler(Looper.getMainLooper()).postDelayed({
            pictureBinding.blurView.visibility = View.GONE // 隐藏模糊遮罩
            pictureBinding.loadLl.visibility = View.GONE // 隐藏进度视图
            pictureBinding.tvAgainTips.visibility = View.GONE // 隐藏重新选择提示
        }, 800)
    }

    /**
     * 处理上传结果
     * @param response 成功时为图片URL，失败时为错误码
     */
    override fun handleUploadResult(response: ImageResult?) {
        // The local compressed path goes in once as the baseline, and every response is then
        // appended, even an empty URL on failure. After the first result, size is 2, so isEdit
        // turns true even if processing failed.
        if(previewPaths.isEmpty()){   // 第一次上传时处理本地预览图插入集合
            previewPaths.add(compressedPath)
        }
        // Failure is appended as "", which still counts as an edit step.
        previewPaths.add(response?.imageUrl?:"")

        // Success needs a non-empty URL; a null response or a blank URL takes the failure branch.
        response?.imageUrl?.takeIf { it.isNotEmpty() }?.let { url ->

            // 成功时显示结果
            loadImage(url)
        } ?: run {
            // 失败时处理错误码
            val errorCode = response?.errorCode ?: ""

            // 处理失败情况
            pictureBinding.loadProgressBar.progress = 100
            pictureBinding.loadProgressTv.text = String.format(getString(R.string.present_text), "100")
            cancelProgressAnimator()
            cancelScanAnimator()

            // Failure ends with the same 800 ms hide sequence as success, but it also shows
            // loadError.
            Handler(Looper.getMainLooper()).postDelayed({
                pictureBinding.blurView.visibility = View.GONE // 隐藏模糊遮罩
                pictureBinding.loadLl.visibility = View.GONE // 隐藏进度视图
                pictureBinding.tvAgainTips.visibility = View.GONE // 隐藏重新选择提示
                pictureBinding.loadError.visibility = View.VISIBLE // 显示失败提示
                // The server error code is shown raw as the toast text, and only when one was
                // present.
                if (errorCode.isNotEmpty()) {
                    AppUtils.showToast(errorCode)
                }
            }, 800)
        }
    }


    /**
     * 加载并显示处理结果图
     */
    private fun loadImage(url: String?) {

        val request = Glide.with(this).asBitmap().load(url)
        request.into(object : ImageTarget<Bitmap>() {
            override fun onResourceReady(resource: Bitmap) {
                bitmap = resource
                pictureBinding.imgPreview.setImageBitmap(resource)
                showCompleteProgress()
            }

            // When the target is cleared and the activity is not finishing, the request is
            // released from Glide.
            override fun onLoadCleared(placeholder: Drawable?) {
                if (!isFinishing) {
                    Glide.with(this@LzpxfPictureActivity).clear(this)
                }
            }
        })
    }

    /**
     * 启动加载动画
     */
    override fun startLoadingAnimation() {
        // The GONE check on blurView stops repeated calls during loading from stacking new
        // animators or reloading the preview.
        if (pictureBinding.blurView.visibility == View.GONE) {
            pictureBinding.blurView.visibility = View.VISIBLE
            pictureBinding.loadLl.visibility = View.VISIBLE

            // 加载压缩后的图片
            Glide.with(pictureBinding.loadIv.context)
                .load(compressedPath)
                .into(pictureBinding.loadIv)

            // 进度条加载动画
            progressAnimator = ObjectAnimator.ofInt(pictureBinding.loadProgressBar, "progress", 0, 99).apply {
                // Decelerates from 0 to 99 over 5 s and then waits at 99 until
                // showCompleteProgress or the failure branch sets 100.
                duration = 5000
                interpolator = DecelerateInterpolator()
                addUpdateListener { animation ->
                    val progress = animation.animatedValue as Int
                    pictureBinding.loadProgressTv.text = String.format(getString(R.string.present_text), progress.toString())
                }
            }
            progressAnimator?.start()

            // 扫描线动画（匀速无缝循环）
            pictureBinding.loadIv.post {
                // Runs inside post so that loadIv and scanIv have been measured; before layout
                // both heights would read 0.
                val scanLineHeight = pictureBinding.scanIv.height.toFloat()
                val scanStartY = -scanLineHeight
                val scanEndY = pictureBinding.loadIv.height.toFloat()
                // The line starts fully above the image (−its own height) and ends at the image
                // bottom. With a 20 px line and a 980 px image, the distance is 1000 px.
                val scanDistance = scanEndY - scanStartY // 从顶部到底部的总距离
                // 基准速度：每秒移动 2000 像素
                val baseSpeed = 2000f // 像素/秒
                // 计算基于距离的时长（保证匀速）
                val duration = ((scanDistance / baseSpeed) * 1000).toLong()

                // 从顶部开始的向下扫描动画
                scanAnimator = ObjectAnimator.ofFloat(pictureBinding.scanIv, "translationY", scanStartY, scanEndY).apply {
                    this.duration = duration
                    // 使用线性插值器确保匀速
                    interpolator = LinearInterpolator()
                    // 无限循环
                    repeatCount = ObjectAnimator.INFINITE
                    // 使用 RESTART 模式：每次从起点开始移动（实现无缝循环）
                    repeatMode = ObjectAnimator.RESTART
                }
                scanAnimator?.start()
            }
        }
    }

    /**
     * 取消扫描动画
     */
    private fun cancelScanAnimator() {
        scanAnimator?.cancel()
    }

    /**
     * 取消进度条动画
     */
    private fun cancelProgressAnimator() {
        progressAnimator?.cancel()
    }

    /**
     * Detaches the presenter and stops both animators so that no further updates reach this
     * activity's views.
     */
    override fun onDestroy() {
        super.onDestroy()
        (mPresenter as HairPaintPresenter).detachView()
        cancelScanAnimator()
        cancelProgressAnimator()
    }

    override fun getViewBinding(): ViewBinding {
        return ActivityLzpxfPictureBinding.inflate(layoutInflater)
    }

    override fun createPresenter(): BasePresenter = HairPaintPresenter()

    override fun showLoading() {
    }

    override fun hideLoading() {
    }

    override fun showProgressDialog() {
        showLoadingDialog()
    }

    override fun showMessage(msg: String?) {
        msg?.let { AppUtils.showToast(it) }
    }
    override fun dismissLoadingDialog() {
        hideLoadingDialog()
    }

    override fun showError() {
    }

    override fun onNoData() {
    }

    /**
     * Callback that closes the overlay through the normal 100% sequence.
     */
    override fun onUploadComplete() {
        // 上传完成进度条动画到100
        showCompleteProgress()
    }

    /**
     * The title feature is requested before content is set; ImmersionBar then hides the system
     * bars for full screen.
     */
    override fun setWindowFlag() {
        super.setWindowFlag()
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE)
        ImmersionBar.with(this).run {
            hideBar(com.gyf.immersionbar.BarHide.FLAG_HIDE_BAR)
            fullScreen(true)
            init()
        }
    }

    /**
     * EventBus subscriber on the main thread; any posted FinishEvent closes this screen.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventFinish(event: FinishEvent) {
        finish()
    }

    override fun onResume() {
        super.onResume()
        // Hidden bars and full screen are applied again on every resume.
        ImmersionBar.with(this).run {
            hideBar(com.gyf.immersionbar.BarHide.FLAG_HIDE_BAR)
            fullScreen(true)
            init()
        }
        // Runs the status check only when a user is cached in AppState; the callback does nothing.
        AppState.user?.let { user ->
            DialogUtils.checkUserStatus(this, user) {}
        }
    }

    /**
     * Leaving with a result prompts first; ExitDialogListener gets false here, whereas the home
     * button passes true.
     */
    override fun onBackPressed() {
        if (isEdit()) {
            DialogUtils.showTipDialog(
                this, "提示", "还未保存，退出会丢失结果，您确定要退出吗？",
                "退出", "保存", ExitDialogListener(this, false)
            )
        } else {
            super.onBackPressed()
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onCreateFollow(savedInstanceState: Bundle?) {
        // 获取选中的完整媒体数据
        val selectedMedia = intent.getParcelableExtra<LocalMedia>("imageMedia")
        // Without the extra, fileName and compressedPath stay empty.
        selectedMedia?.let { media ->
            // 更新本地媒体的宽高属性
            if (media.width == 0 || media.height == 0) {
                // Missing width or height is filled only for image MIME types and read from the
                // file at media.path.
                if (PictureMimeType.isHasImage(media.mimeType)) {
                    val mediaExtraInfo = MediaUtils.getImageSize(App.getContext(), media.path)
                    media.width = mediaExtraInfo.width
                    media.height = mediaExtraInfo.height
                }
            }

            // 记录选择的媒体信息
            AppLogger.log("文件名: ${media.fileName}")
            AppLogger.log("是否压缩:${media.isCompressed}")
            AppLogger.log("压缩:${media.compressPath}")
            AppLogger.log("初始路径:${media.path}")
            AppLogger.log("绝对路径:${media.realPath}")
            AppLogger.log("是否开启原图:${media.isOriginal}")
            AppLogger.log("原图路径:${media.originalPath}")
            AppLogger.log("沙盒路径:${media.sandboxPath}")
            AppLogger.log("原始宽高: ${media.width}x${media.height}")
            AppLogger.log("文件大小: ${PictureFileUtils.formatAccurateUnitFileSize(media.size)}")
            fileName = media.fileName
            // A null compressPath becomes "", which later suppresses the upload.
            compressedPath = media.compressPath ?: ""
        }

        // Closes the screen directly, without the unsaved-result prompt.
        pictureBinding.ivBack.setOnClickListener { originalFinish() }
        pictureBinding.backHomeIv.setOnSingleClickListener {
            // Same prompt as onBackPressed; the two differ only in the flag passed to
            // ExitDialogListener.
            if (isEdit()) {
                DialogUtils.showTipDialog(
                    this, "提示", "还未保存，退出会丢失结果，您确定要退出吗？",
                    "退出", "保存", ExitDialogListener(this, true)
                )
            } else {
                // 返回主页
                startActivity(Intent(this, MainActivity::class.java))
            }
        }


        // Both save controls share one handler, each with single-click protection.
        pictureBinding.saveTv.setOnSingleClickListener {
            saveAndShowResult()
        }

        pictureBinding.saveBtn.setOnSingleClickListener {
            saveAndShowResult()
        }

        // 设置触摸监听器
        pictureBinding.showOriginalIv.setOnTouchListener(ImageTouchListener(this))

        // 检查VIP状态以决定是否显示进度
        checkVipAndSubmit()
    }

    /**
     * 是否编辑过图片
     */
    private fun isEdit(): Boolean {
        // 记录预览操作，每次预览后添加当前路径（路径片段集合大于1代表有操作，则进行提示用户是否放弃结果）
        return previewPaths.size > 1
    }


    /**
     * 关闭当前页面
     */
    private fun originalFinish() {
        finish()
    }

    /**
     * saveAndShowResult and getViewBinding are declared as extensions inside the class's
     * companion, so callers need an activity receiver, and the functions can still read private
     * fields such as bitmap.
     */
    companion object {
        const val DEFAULT_CODE: Int = 0

        /**
         * 获取ViewBinding
         */
        @JvmStatic
        fun LzpxfPictureActivity.getViewBinding(): ActivityLzpxfPictureBinding {
            return binding as ActivityLzpxfPictureBinding
        }

        /**
         * 保存到相册并显示结果
         */
        @JvmStatic
        fun LzpxfPictureActivity.saveAndShowResult() {
            var savedUri: Uri? = null
            bitmap?.let {
                // The name embeds the current time in milliseconds, so saves made at different
                // moments get different file names.
                val fileName = "QB_IMG_${System.currentTimeMillis()}.jpg"
                savedUri = ImageSaver.saveBitmapToAlbum(it, this, fileName)
            }

            // savedUri is null either because no result bitmap exists or because ImageSaver
            // returned null; both cases show the same toast.
            if (savedUri != null) {
                // 发送图片已保存事件
                EventBus.getDefault().post(PictureSavedEvent())

                // The saved Uri is passed as "result_uri", and this screen finishes so that back
                // navigation skips it.
                val intent = Intent(this, SavePictureResultActivity::class.java)
                intent.putExtra("result_uri", savedUri)
                startActivity(intent)
                finish()
            } else {
                AppUtils.showToast("保存相册失败")
            }
        }
    }
}
