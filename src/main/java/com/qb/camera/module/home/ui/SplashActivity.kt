/*
 * Runs the launch screen. A consent dialog appears until stored flags show agreement; after
 * agreement it starts the SDKs and requests user info, app config and common config while a
 * progress bar fills. Leaving the screen needs two separate signals. dataReady is set after
 * onLoginSuccess gets a user, and splashReady is set when the attribution tracker invokes the
 * callback installed in onConfigLoaded. navigateToMain checks both, so whichever arrives second
 * starts the next screen. That screen depends on whether the stored user counts as VIP.
 */
package com.qb.camera.module.home.ui

import android.animation.ObjectAnimator
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.view.animation.DecelerateInterpolator
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat

import presenter.ConfigObserver
import presenter.SplashPresenter
import presenter.UserInfoListener

import state.AppState

import app.ui.common.NoOpObserver

import cn.thinkingdata.android.ThinkingAnalyticsSDK

import com.qb.camera.App
import com.qb.camera.databinding.ActivitySplashBinding
import com.qb.camera.module.base.BaseActivity
import com.qb.camera.module.home.model.bean.UserEntity
import com.qb.report.DeviceConfigure
import com.qb.report.QBReporter
import com.tencent.bugly.crashreport.CrashReport
import com.tuopu.xpxja.R
import com.umeng.analytics.MobclickAgent
import com.ut.device.UTDevice

import contract.SplashView

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import storage.LocalStorage

import org.json.JSONObject

import app.click.AgreeClickListener
import app.click.Analytics
import app.click.AppLogger
import app.click.DialogUtils
import app.click.NetworkChecker
import app.click.NotAgreeClickListener
import app.click.PrivacyPolicySpan
import app.ui.common.UserAgreementSpan

import callback.UserInfoCallback

import model.AppConfig

import helper.SdkInitializer
import click.setOnSingleClickListener
import app.helper.IdentityHasher
import app.util.AppUtils
import network.HttpClient
import network.applySchedulers
import attribution.AttributionManager

class SplashActivity :
    BaseActivity<ActivitySplashBinding, SplashPresenter>(),
    SplashView {

    companion object {
        const val DEFAULT_FLAG = 0
    }

    /**
     * Mirrors the stored PROTOCOL_STATUS_FLAG: 0 is the default and is also written on refusal,
     * and 1 is written on agreement; initDeviceThenLaunch waits for a device id only when this is
     * 1.
     */
    var protocolStatus = DEFAULT_FLAG
    /**
     * Loaded from AGREE_PRIVATE_FLAG only when the stored status is 1; onAgree updates
     * AppState.privacyAgreed but never this field, so it stays false for the rest of a dialog-path
     * launch.
     */
    var privacyAgreed = false

    /**
     * Drives a fake progress bar; it is cancelled in onLoginSuccess before the bar is set to 100,
     * and in onDestroy.
     */
    var progressAnimator: ObjectAnimator? = null
    /**
     * Set only by the attribution tracker callback; one of the two gates checked by
     * navigateToMain.
     */
    var splashReady = false
    /**
     * Set only 50 ms after a non-null user is stored; the other gate of navigateToMain.
     */
    var dataReady = false

    override fun getViewBinding(): ActivitySplashBinding {
        return ActivitySplashBinding.inflate(layoutInflater)
    }

    /**
     * Picks the dialog or the direct launch from stored flags, then starts the progress animation
     * on every path. A stored status other than 0 or 1 shows no dialog and loads nothing.
     */
    override fun onCreateFollow(bundle: Bundle?) {
        Analytics.track("start_page")
        // When mmkv is null the status falls back to DEFAULT_FLAG, so the dialog is shown.
        protocolStatus = LocalStorage.mmkv?.decodeInt("PROTOCOL_STATUS_FLAG") ?: DEFAULT_FLAG
        if (protocolStatus == DEFAULT_FLAG) {
            showPrivacyDialog()
        } else if (protocolStatus == 1) {
            privacyAgreed = LocalStorage.mmkv?.decodeBool("AGREE_PRIVATE_FLAG") ?: false
            AppState.privacyAgreed = privacyAgreed
            if (privacyAgreed) {
                initDeviceThenLaunch()
            } else {
                showPrivacyDialog()
            }
        }
        // Moves 0 to 99 over 5000 ms and slows near the end, so the bar never reaches 100 by
        // itself; only onLoginSuccess sets the last step.
        progressAnimator = ObjectAnimator.ofInt(binding.launchProgressBar, "progress", 0, 99)
        progressAnimator?.interpolator = DecelerateInterpolator()
        progressAnimator?.duration = 5000
        progressAnimator?.start()
    }

    fun showPrivacyDialog() {
        val callback = object : DialogUtils.PrivacyDialogCallback {
            // While offline the tap only shows a toast and the dialog stays open. Otherwise both
            // flags are persisted before any analytics, crash or SDK setup runs.
            override fun onAgree(dialog: Dialog) {
                if (!NetworkChecker.isNetworkAvailable()) {
                    AppUtils.showToast(getString(R.string.common_network_offline))
                    return
                }
                LocalStorage.put("AGREE_PRIVATE_FLAG", true)
                protocolStatus = 1
                // protocolStatus must be 1 before initDeviceThenLaunch below, so that it takes the
                // device-id wait path.
                LocalStorage.put("PROTOCOL_STATUS_FLAG", 1)
                AppState.privacyAgreed = true
                Analytics.init()

                val context: Context = App.instance
                var umengChannel = ""
                try {
                    val packageManager = context.packageManager
                    val applicationInfo =
                        packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
                    // The channel falls back to an empty string when the package lookup fails; the
                    // same value tags crash reports and is passed to SdkInitializer.
                    umengChannel = applicationInfo.metaData.getString("UMENG_CHANNEL") ?: ""
                } catch (e: PackageManager.NameNotFoundException) {
                    e.printStackTrace()
                    umengChannel = ""
                }
                val app = App.instance
                CrashReport.initCrashReport(app, "YOUR_BUGLY_APP_ID", false)
                CrashReport.setAppChannel(app, umengChannel)
                SdkInitializer.preInit(App.instance, umengChannel)
                SdkInitializer.init(umengChannel, true)

                if (AppState.privacyAgreed &&
                    (!TextUtils.isEmpty("YOUR_UMENG_APP_KEY") || !TextUtils.isEmpty("YOUR_UMENG_APP_KEY"))
                ) {
                    MobclickAgent.onEvent(App.instance, "privacy_policy_agree_click")
                    AppLogger.log("um eventId：privacy_policy_agree_click")
                }

                initDeviceThenLaunch()
                // The dialog is dismissed only after the loading work has been started.
                dialog.dismiss()
            }

            // Stores status 0 and closes the activity, so the next launch shows the dialog again.
            override fun onNotAgree() {
                protocolStatus = 0
                LocalStorage.put("PROTOCOL_STATUS_FLAG", 0)
                AppState.privacyAgreed = false
                finish()
            }
        }
        val view: View = LayoutInflater.from(this@SplashActivity).inflate(R.layout.dialog_privacy_policy, null)
        try {
            val builder = AlertDialog.Builder(this@SplashActivity, R.style.DialogTheme)
                .setView(view)
            val dialog = builder.create()
            // Builds app name, opening text, agreement title, joiner, policy title and closing
            // text in that order, recording where each title starts and ends. For example, if the
            // first two parts total 10 chars and the agreement title has 6, then agreementStart is
            // 10 and agreementEnd is 16.
            val policyText = SpannableStringBuilder()
            policyText.append(getString(com.qb.report.R.string.app_name))
            policyText.append(getString(R.string.privacy_policy_dialog_hint_begin))
            val agreementStart = policyText.length
            policyText.append(getString(R.string.privacy_policy_dialog_hint_user_agreement))
            val agreementEnd = policyText.length
            policyText.append(getString(R.string.privacy_policy_dialog_hint_and))
            val policyStart = policyText.length
            policyText.append(getString(R.string.privacy_policy_dialog_hint_policy))
            val policyEnd = policyText.length
            policyText.append(getString(R.string.privacy_policy_dialog_hint_end))
            policyText.setSpan(
                ForegroundColorSpan(ContextCompat.getColor(this@SplashActivity, R.color.color_51a2ff)),
                agreementStart, agreementEnd, Spannable.SPAN_INCLUSIVE_EXCLUSIVE
            )
            policyText.setSpan(
                ForegroundColorSpan(ContextCompat.getColor(this@SplashActivity, R.color.color_51a2ff)),
                policyStart, policyEnd, Spannable.SPAN_INCLUSIVE_EXCLUSIVE
            )
            val tvPolicyContent = view.findViewById<TextView>(R.id.tvPolicyContent)
            // LinkMovementMethod lets the TextView pass taps to clickable spans; the two title
            // ranges get UserAgreementSpan and PrivacyPolicySpan below.
            tvPolicyContent.movementMethod = LinkMovementMethod.getInstance()
            policyText.setSpan(
                UserAgreementSpan(this@SplashActivity),
                agreementStart,
                agreementEnd,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            policyText.setSpan(
                PrivacyPolicySpan(this@SplashActivity),
                policyStart,
                policyEnd,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            tvPolicyContent.text = policyText
            val tvAgree = view.findViewById<TextView>(R.id.tvAgree)
            val tvNotAgree = view.findViewById<TextView>(R.id.tvNotAgree)
            // Both buttons are given the same callback and dialog, so every consent decision goes
            // through onAgree or onNotAgree.
            tvAgree.setOnSingleClickListener(AgreeClickListener(callback, dialog))
            tvNotAgree.setOnSingleClickListener(NotAgreeClickListener(dialog, callback))

            // Back presses and outside touches cannot close it, so the two buttons are the only
            // way out.
            dialog.setCancelable(false)
            dialog.setCanceledOnTouchOutside(false)
            // 显示前不获取焦点，避免弹窗出现时系统栏重新显示
            dialog.window?.setFlags(
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
            )
            dialog.show()
            // After show, immersive full-screen flags go on the dialog's decor view, and
            // FLAG_NOT_FOCUSABLE is then cleared so the dialog can take focus again.
            dialog.window!!.decorView.systemUiVisibility =
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                        View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                        View.SYSTEM_UI_FLAG_FULLSCREEN or
                        View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                        View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
            dialog.window!!.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    // 已同意协议时先获取设备 ID，最多等待 3 秒后拉取用户信息
    fun initDeviceThenLaunch() {
        if (protocolStatus == 1) {
            // Below Android Q the reporter's device info is refreshed before waiting for the id.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                QBReporter.updateDeviceInfo()
            }
            // Whichever comes first loads user info, once: the "did" result or the 3000 ms timeout.
            // The result callback removes the pending timeout.
            val handler = Handler(Looper.getMainLooper())
            // Kotlin's default lazy is synchronized, so the load body runs once even if the
            // timeout and the did result both reach value.
            val loadOnce = lazy { loadUserInfo() }
            handler.postDelayed({
                loadOnce.value
            }, 3000)
            DeviceConfigure.get("did") {
                // The handler was created just above, so passing null removes only the pending
                // timeout.
                handler.removeCallbacksAndMessages(null)
                loadOnce.value
            }
        } else {
            // Without status 1 the user info is requested at once, with no device-id wait.
            loadUserInfo()
        }
    }

    /**
     * Copies the config into AppState and configures the tracker, whose callback marks
     * splashReady. A cached attribution_info of "1" notifies with true and "2" with false. Any
     * other value goes to the live check: a disabled tracker notifies true, an already received
     * result is reused, and otherwise a fallback is posted and attribution is requested. For
     * example, with timeout 3000 the fallback notifies after 3 s with the attributed value at that
     * moment and true as its last argument.
     */
    override fun onConfigLoaded(config: AppConfig) {
        AppState.attribute = config.attribute
        AppState.email = config.app.email
        AppState.customerService = config.app.customerService
        AppState.vipChecked = config.app.vipChecked
        AppState.secOpen = config.app.secOpen
        val open = config.attribute.open
        val timeout = config.attribute.timeout
        val manager = AttributionManager.Holder.instance
        val tracker = manager.tracker
        tracker.enabled = open
        tracker.timeout = timeout
        tracker.setCallback {
            splashReady = true
            navigateToMain()
        }
        val context = manager.context
        // 优先使用本地缓存的归因结果
        val attributionInfo = context.getSharedPreferences("qb-report-qb-adapter", 0)
            .getString("attribution_info", "")
        val handled: Boolean
        if ("1" == attributionInfo) {
            tracker.received.set(true)
            tracker.notifyResult(context, true, false)
            handled = true
        } else if ("2" != attributionInfo) {
            handled = false
        } else {
            tracker.received.set(true)
            tracker.notifyResult(context, false, false)
            handled = true
        }
        if (!handled) {
            if (!tracker.enabled) {
                tracker.received.set(true)
                tracker.notifyResult(context, true, false)
            } else if (tracker.received.get()) {
                tracker.notifyResult(context, tracker.attributed.get(), false)
            } else {
                tracker.handler.postDelayed({
                    tracker.notifyResult(context, tracker.attributed.get(), true)
                }, tracker.timeout)
                tracker.requestAttribution(context)
            }
        }
    }

    fun loadUserInfo() {
        if (AppState.privacyAgreed &&
            (!TextUtils.isEmpty("YOUR_UMENG_APP_KEY") || !TextUtils.isEmpty("YOUR_UMENG_APP_KEY"))
        ) {
            MobclickAgent.onEvent(App.instance, "start_pull_user_info")
            AppLogger.log("um eventId：start_pull_user_info")
        }
        val presenter = mPresenter
        // User info is requested only while the presenter has a view; if it is skipped, dataReady
        // is never set and navigateToMain never proceeds. Both config requests are sent in either
        // case.
        if (presenter.view != null) {
            HttpClient.instance.getUserInfo().applySchedulers()
                .subscribe(UserInfoCallback(UserInfoListener(presenter)))
        }
        HttpClient.instance.getAppConfig().applySchedulers().subscribe(ConfigObserver(mPresenter))
        HttpClient.instance.getCommonConfig().applySchedulers().subscribe(NoOpObserver())
    }

    /**
     * A null user only logs the failure event: dataReady stays false, so the splash stays open. A
     * non-null user configures analytics, stores the user, finishes the bar and opens the
     * dataReady gate.
     */
    override fun onLoginSuccess(user: UserEntity?) {
        if (user != null) {
            if (AppState.privacyAgreed &&
                (!TextUtils.isEmpty("YOUR_UMENG_APP_KEY") || !TextUtils.isEmpty("YOUR_UMENG_APP_KEY"))
            ) {
                MobclickAgent.onEvent(App.instance, "start_pull_user_info_success")
                AppLogger.log("um eventId：start_pull_user_info_success")
            }
            val serverTime = user.currentTimeMillis
            if (Analytics.isEnable()) {
                Analytics.sdk().login(LocalStorage.getSmid())
                AppLogger.log("eventId set_account_id：" + LocalStorage.getSmid())
            }
            // Time calibration is skipped when the server time is missing or 0.
            if (serverTime != null && serverTime != 0L) {
                if (Analytics.isEnable()) {
                    ThinkingAnalyticsSDK.calibrateTime(serverTime)
                    AppLogger.log("eventId set calibrate time：$serverTime")
                }
            }
            if (Analytics.isEnable()) {
                val app = App.instance
                var deviceId = LocalStorage.getDeviceId()
                // With stored consent, an empty id or the fixed f-only value is replaced by the
                // UTDevice id, which is saved as DEVICE_ID. Without consent, only an empty id is
                // replaced, by the fixed value.
                if (LocalStorage.getBoolean("AGREE_PRIVATE_FLAG")) {
                    if (TextUtils.isEmpty(deviceId) || "ffffffffffffffffffffffff" == deviceId) {
                        deviceId = UTDevice.getUtdid(app)
                        LocalStorage.put("DEVICE_ID", deviceId)
                    }
                } else if (TextUtils.isEmpty(deviceId)) {
                    deviceId = "ffffffffffffffffffffffff"
                }
                // Only the hash is sent to identify; the raw id appears only in the log line.
                val identifyId = IdentityHasher.hash(deviceId)
                AppLogger.log("eventId identify_id：$identifyId $deviceId")
                Analytics.sdk().identify(identifyId)
            }
            if (Analytics.isEnable()) {
                val superProperties = JSONObject()
                superProperties.put("os_version", Build.VERSION.RELEASE)
                superProperties.put("source", "android")
                superProperties.put(
                    "android_id",
                    if (AppState.privacyAgreed) DeviceConfigure.getAndroidID(App.instance) else ""
                )
                Analytics.sdk().setSuperProperties(superProperties)
                AppLogger.log("eventId public：$superProperties")
            }
            if (Analytics.isEnable()) {
                Analytics.sdk().setDynamicSuperPropertiesTracker { JSONObject() }
            }
            if (Analytics.isEnable()) {
                val json = JSONObject()
                val context: Context = App.instance
                val packageManager = context.packageManager
                var version: String
                try {
                    val packageInfo = packageManager.getPackageInfo(context.packageName, 0)
                    // versionName falls back to an empty string if the package lookup fails.
                    version = packageInfo.versionName
                } catch (e: PackageManager.NameNotFoundException) {
                    e.printStackTrace()
                    version = ""
                }
                json.put("app_version", version)
                json.put("source", "android")
                json.put("android_id", LocalStorage.getAndroidId())
                json.put("sm_id", LocalStorage.getSmid())
                json.put("rsm_id", LocalStorage.getRsmId())
                val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
                val date = Date(System.currentTimeMillis())
                // last_visit_time uses the device clock in the default locale, not the server
                // time.
                json.put("last_visit_time", simpleDateFormat.format(date))
                Analytics.sdk().user_set(json)
                AppLogger.log("eventId user_set：$json")
            }

            // privacyAgreed is false here on the dialog path and on any other launch without
            // stored agreement, and those launches record this event.
            if (!privacyAgreed) {
                Analytics.track("start_privacy_policy_agree_click")
            }
            val username = LocalStorage.mmkv?.decodeString("LOGIN_USERNAME")
            var account = ""
            if (username != null) {
                account = username
            }
            // A non-empty stored LOGIN_USERNAME that AppState.isSpecialAccount accepts gets the
            // user passed through applySpecialAccount; a missing or empty name keeps the server
            // user unchanged.
            if (account.isNotEmpty()) {
                val special = AppState.isSpecialAccount(account)
                if (special) {
                    AppState.user = AppState.applySpecialAccount(user)
                } else {
                    AppState.user = user
                }
            } else {
                AppState.user = user
            }

            // Whichever user ends up in AppState, special or not, is persisted as USER_INFO.
            LocalStorage.mmkv?.encode("USER_INFO", AppState.user)

            // The animator is cancelled first so it cannot overwrite the 100 set next.
            progressAnimator?.cancel()
            binding.launchProgressBar.progress = 100
            // The 50 ms delay gives the full bar a frame before navigation is attempted.
            Handler(Looper.getMainLooper()).postDelayed(
                {
                    dataReady = true
                    navigateToMain()
                },
                50
            )
        } else {
            if (AppState.privacyAgreed &&
                (!TextUtils.isEmpty("YOUR_UMENG_APP_KEY") || !TextUtils.isEmpty("YOUR_UMENG_APP_KEY"))
            ) {
                MobclickAgent.onEvent(App.instance, "start_pull_user_info_fail")
                AppLogger.log("um eventId：start_pull_user_info_fail")
            }
        }
    }

    /**
     * Does nothing until both gates are set. The user counts as VIP when the attribute vip flag is
     * set and not ignored, when the user is permanent, or when the user is not permanent and not
     * expired. A null user is not VIP. For example, an expired non-permanent user with vip false
     * goes to ChoosePayActivity.
     */
    fun navigateToMain() {
        if (dataReady && splashReady) {
            val intent = Intent()
            intent.setClass(this@SplashActivity, MainActivity::class.java)
            val isVip = AppState.user?.let {
                when {
                    !AppState.attributeVipIgnored && AppState.attribute!!.vip -> true
                    it.isPermanent -> true
                    !it.isPermanent && !it.isExpired() -> true
                    else -> false
                }
            } == true
            if (isVip) {
                intent.setClass(this@SplashActivity, MainActivity::class.java)
            } else {
                intent.setClass(this@SplashActivity, ChoosePayActivity::class.java)
            }
            // finish after startActivity removes the splash, so back does not return to it.
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            intent.putExtra("fromSplash", true)
            intent.putExtra("from", 0)
            this@SplashActivity.startActivity(intent)
            finish()
        }
    }

    /**
     * Only shows a toast; the activity stays open.
     */
    override fun onNetworkError() {
        AppUtils.showToast("网络异常，退出重试")
    }

    override fun showLoading() {

    }

    override fun hideLoading() {
    }

    override fun showError() {
    }

    override fun createPresenter(): SplashPresenter {
        return SplashPresenter()
    }

    /**
     * Stops the animator so it no longer drives the progress bar after destroy.
     */
    override fun onDestroy() {
        super.onDestroy()
        progressAnimator?.cancel()
    }

    override fun setWindowFlag() {
        super.setWindowFlag()
        // supportRequestWindowFeature takes effect only when called before the content view is
        // set. ImmersionBar then hides both system bars in full-screen mode.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE)
        val immersionBar = com.gyf.immersionbar.ImmersionBar.with(this)
        immersionBar.hideBar(com.gyf.immersionbar.BarHide.FLAG_HIDE_BAR)
        immersionBar.fullScreen(true)
        immersionBar.init()
    }
}
