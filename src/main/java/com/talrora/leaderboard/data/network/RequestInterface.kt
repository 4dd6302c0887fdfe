/*
 * Declares the backend endpoints as Retrofit methods, each returning an RxJava2 Observable; most
 * of them wrap the payload in CommonResponse. Relative paths resolve against the base URL passed
 * to getRetrofitInterface, while methods with @Url take a full address from the caller.
 * EncryptedData bodies are written by Gson. Every request carries the bearer header added by the
 * OkHttp interceptor built in the companion.
 */
package com.talrora.leaderboard.data.network

import android.content.Context
import com.cears.utility.EncryptedData
import com.talrora.leaderboard.SurveyApp
import com.talrora.leaderboard.data.network.model.CommonLBSResponse
import com.talrora.leaderboard.data.network.model.CommonResponse
import com.talrora.leaderboard.utils.AUTH
import com.talrora.leaderboard.utils.AppConstant
import com.talrora.leaderboard.utils.BEARER
import io.reactivex.Observable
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
import retrofit2.http.Url
import java.util.concurrent.TimeUnit

/**
 * All the API calls of the app, made with Retrofit
 */
interface RequestInterface {

    @GET("settings")
    fun settings(): Observable<CommonResponse>

    @POST("login")
    fun login(@Body data: EncryptedData): Observable<CommonResponse>

    @GET("surveyList")
    fun surveyList(): Observable<CommonResponse>

    /**
     * survey_id goes as a query parameter, e.g. getSurveyQuestions?survey_id=5.
     */
    @GET("getSurveyQuestions")
    fun getSurveyQuestions(@Query("survey_id") surveyId: String): Observable<CommonResponse>

    @POST("submitSurvey")
    fun submitServey(@Body data: EncryptedData): Observable<CommonResponse>

    @GET("applicationBanner")
    fun applicationBanner(): Observable<CommonResponse>

    @GET
    fun walletList(@Url url: String): Observable<CommonResponse>

    @GET
    fun getOperators(@Url url: String): Observable<CommonResponse>

    @POST("mobileRecharge")
    fun mobileRecharge(@Body data: EncryptedData): Observable<CommonResponse>

    @POST("withdrawalRequest")
    fun withdrawalRequest(@Body data: EncryptedData): Observable<CommonResponse>

    @GET("getLastRequest")
    fun getLasRequest(): Observable<CommonResponse>

    /**
     * The single part is sent as multipart form data; its form name and file name come from the
     * MultipartBody.Part the caller builds.
     */
    @Multipart
    @POST("uploadProfileImage")
    fun uploadProfileImage(@Part avatar: MultipartBody.Part): Observable<CommonResponse>

    @POST("updateProfile")
    fun updateProfile(@Body data: EncryptedData): Observable<CommonResponse>

    @POST("contactUs")
    fun contactUs(@Body data: EncryptedData): Observable<CommonResponse>

    @POST("requestStartSurvey")
    fun requestStartSurvey(@Body data: EncryptedData): Observable<CommonResponse>

    @POST("setReportsIssue")
    fun setReportsIssue(@Body data: EncryptedData): Observable<CommonResponse>

    @GET("winnerList")
    fun winnerList(): Observable<CommonResponse>

    @GET("rewardOfferList")
    fun rewardOfferList(): Observable<CommonResponse>

    @POST("giveDayWiseReward")
    fun giveDayWiseReward(@Body data: EncryptedData): Observable<CommonResponse>

    @GET
    fun getPromoCode(@Url url: String): Observable<CommonResponse>

    @POST("applyPromocode")
    fun applyPromocode(@Body data: EncryptedData): Observable<CommonResponse>

    /**
     * This is the one call here whose response is CommonLBSResponse instead of CommonResponse.
     */
    @GET
    fun surveyPartnerList(@Url url: String): Observable<CommonLBSResponse>

    companion object {
        // Each call builds a new OkHttp client and Retrofit instance. The context's application
        // must be SurveyApp, else the cast throws ClassCastException.
        fun getRetrofitInterface(baseUrl: String, context: Context): RequestInterface {
            val pref = (context.applicationContext as SurveyApp).appPreferencesHelper
            // AppConstant.TIME_OUT is read as seconds for both connect and read. The interceptor
            // reads the token on every request rather than once at build time, so a token saved
            // later is still sent; a null token sends the bearer prefix with nothing after it.
            val client = OkHttpClient.Builder()
                .connectTimeout(AppConstant.TIME_OUT, TimeUnit.SECONDS)
                .readTimeout(AppConstant.TIME_OUT, TimeUnit.SECONDS)
                .addInterceptor { chain ->
                    chain.proceed(chain.request().newBuilder().header("Accept", "application/json")
                        .header(AUTH, BEARER + (pref.userData.token ?: "")).build())
                }.build()
            // Gson converts bodies both ways. The RxJava2 adapter made by create() runs each call
            // on the subscribing thread only when subscribed, so callers pick the schedulers.
            return Retrofit.Builder().baseUrl(baseUrl).client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build().create(RequestInterface::class.java)
        }
    }
}
