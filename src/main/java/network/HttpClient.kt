/*
 * Declares the server's endpoints for Retrofit; every call returns an RxJava Observable of the
 * shared ApiResponse envelope from one lazily built client that stamps each request with the
 * stored login username, and callers chain applySchedulers to move the work off the main thread
 * and turn unsuccessful responses into errors.
 */
package network

import app.api.ApiResponse
import app.error.ApiException
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Query
import storage.LocalStorage

/** The app's server. Its address is the setting app.baseUrl. */
interface HttpClient {
    /**
     * Without JvmSuppressWildcards Kotlin would declare Map<String, ? extends Object>, a wildcard
     * type Retrofit rejects; the Gson converter sends the map as JSON.
     */
    @POST("api/login")
    fun login(@Body body: Map<String, @JvmSuppressWildcards Any>): Observable<ApiResponse>

    @GET("api/user/info")
    fun getUserInfo(): Observable<ApiResponse>

    @GET("api/config/app")
    fun getAppConfig(): Observable<ApiResponse>

    @GET("api/config/common")
    fun getCommonConfig(): Observable<ApiResponse>

    @GET("api/home")
    fun getHomeData(): Observable<ApiResponse>

    @GET("api/templates")
    fun getTemplates(
        @Query("categoryId") categoryId: String,
        @Query("page") page: Int,
        @Query("size") size: Int
    ): Observable<ApiResponse>

    @Multipart
    @POST("api/upload")
    fun upload(@Part file: MultipartBody.Part): Observable<ApiResponse>

    @POST("api/repair")
    fun repair(@Body body: Map<String, @JvmSuppressWildcards Any>): Observable<ApiResponse>

    companion object {
        // Read on each access, but instance reads it once, so changing the property after the
        // first call has no effect; Retrofit needs the address to end in /, as the default does.
        val baseUrl: String
            get() = System.getProperty("app.baseUrl", "http://127.0.0.1:8080/")!!

        val instance: HttpClient by lazy {
            // The username is read per request, so a later login changes the header without
            // rebuilding the client; with none stored the header is empty.
            val client = OkHttpClient.Builder().addInterceptor { chain ->
                chain.proceed(
                    chain.request().newBuilder().header("X-Username", LocalStorage.getString("LOGIN_USERNAME")).build()
                )
            }.build()
            Retrofit.Builder().baseUrl(baseUrl).client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build().create(HttpClient::class.java)
        }
    }
}

/** Runs the call on the IO threads, answers on the main thread and turns an error code into ApiException. */
fun Observable<ApiResponse>.applySchedulers(): Observable<ApiResponse> =
    map { if (it.isSuccess) it else throw ApiException(it.code, it.msg) }
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
