/*
 * Runs the photo job for a HairPaintView in two calls: uploadImage posts the file and hands the
 * returned url to submitImageUrl, and submitImage sends processing parameters whose imageUrl
 * answer reaches handleUploadResult, which also receives every failure of either call.
 */
package presenter

import android.content.Context
import app.api.ApiResponse
import app.error.ApiException
import com.qb.camera.module.base.BaseObserver
import com.qb.camera.module.base.BasePresenter
import contract.HairPaintView
import model.ImageResult
import network.HttpClient
import network.applySchedulers
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody
import java.io.File

/** Uploads the picture, sends it for processing and hands the result to the screen. */
class HairPaintPresenter : BasePresenter() {
    /**
     * Looked up on every use, so a detached view or one of another type just drops the callback.
     */
    private val paintView get() = view as? HairPaintView

    fun uploadImage(context: Context, fileName: String, path: String) {
        paintView?.startLoadingAnimation()
        // An empty fileName falls back to the file's name, e.g. "" with path /cache/a.jpg sends
        // a.jpg.
        val part = MultipartBody.Part.createFormData(
            "file", fileName.ifEmpty { File(path).name }, File(path).asRequestBody("image/*".toMediaType())
        )
        HttpClient.instance.upload(part).applySchedulers().subscribe(object : BaseObserver<ApiResponse>() {
            override fun onNext(t: ApiResponse) {
                paintView?.submitImageUrl(t.data?.asJsonObject?.get("url")?.asString)
            }

            override fun onError(e: Throwable) = fail(e)
        })
    }

    fun submitImage(params: Map<String, Any>) {
        HttpClient.instance.repair(params).applySchedulers().subscribe(object : BaseObserver<ApiResponse>() {
            override fun onNext(t: ApiResponse) {
                paintView?.handleUploadResult(ImageResult(t.data?.asJsonObject?.get("imageUrl")?.asString, null))
            }

            override fun onError(e: Throwable) = fail(e)
        })
    }

    private fun fail(e: Throwable) {
        // Errors other than ApiException give an empty code, so a failure's code is never null.
        paintView?.handleUploadResult(ImageResult("", (e as? ApiException)?.errorCode ?: ""))
    }
}
