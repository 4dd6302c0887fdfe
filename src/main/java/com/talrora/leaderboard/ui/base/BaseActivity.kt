/*
 * Shared base for the app's screens. It lazily builds the Retrofit interface, preferences, loader
 * dialog, ad helpers and Gson, then sends API calls through callApi and finishes them with
 * onResponse, onResponseFailure, onStatusFalse or onStatusFalseNoMsg. These methods share a
 * private counter of running calls that asked for the loader. The loader opens on the first such
 * call and closes when the count returns to zero, so each callApi made with true must be matched
 * by exactly one finishing call made with true. HTTP failures are mapped to messages by status
 * code, and loss of authentication clears login state, leaves the push topic and restarts at the
 * splash screen.
 */
package com.talrora.leaderboard.ui.base

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.animation.Animation
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.text.HtmlCompat
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.adawatie.utils.ResponseCode
import com.bumptech.glide.Glide
import com.cears.utility.Encrypt
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.messaging.FirebaseMessaging
import com.google.gson.Gson
import com.irozon.sneaker.Sneaker
import com.talrora.leaderboard.BuildConfig
import com.talrora.leaderboard.R
import com.talrora.leaderboard.SurveyApp
import com.talrora.leaderboard.data.network.RequestInterface
import com.talrora.leaderboard.data.network.model.CommonResponse
import com.talrora.leaderboard.data.prefs.AppPreferencesHelper
import com.talrora.leaderboard.ui.login.LoginActivity
import com.talrora.leaderboard.ui.splash.SplashActivity
import com.talrora.leaderboard.utils.AppGlobal
import com.talrora.leaderboard.utils.AppLogger
import com.talrora.leaderboard.utils.BIG_ADS_GAP
import com.talrora.leaderboard.utils.CommonConfirmDialog
import com.talrora.leaderboard.utils.InterstitialAds
import com.talrora.leaderboard.utils.MyAppProgressDialog
import com.talrora.leaderboard.utils.NativeAdsLoader
import com.talrora.leaderboard.utils.PermissionUtils

import io.branch.indexing.BranchUniversalObject
import io.branch.referral.Branch
import io.branch.referral.BranchError
import io.branch.referral.util.ContentMetadata
import io.branch.referral.util.LinkProperties
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.io.IOException
import java.util.HashMap

import org.jetbrains.anko.clearTask
import org.jetbrains.anko.intentFor
import org.jetbrains.anko.newTask
import org.jetbrains.anko.singleTop
import org.json.JSONException
import org.json.JSONObject

import retrofit2.HttpException

/**
 * Base class for all activity
 * Contains all common methods for all activity
 * Also contains some init classes
 * Methods:-
 * 1. init methods like RequestInterface, Preferences, MyAppProgressDialog
 * 2. callApi - For get the observable
 * 3. onResponse - For things to do after request gets completed
 * 4. onResponseFailure - Method to be called when onError gets called by RxJava
 * 5. onStatusFalse - Method to be called when we get status false/failed
 * 6. onAuthFail - Method to clear login state and navigate to splash screen
 * 7. logout - logout is same as onAuthFail
 */

@Suppress("DEPRECATION")
open class BaseActivity : AppCompatActivity() {

    /**
     * Initialize network request call retrofit<br>
     * Initialize in a lazy way
     * @return RequestInterface
     */
    val requestInterface: RequestInterface by lazy {
        // Lazy, so getString and the context are only used after the activity is attached; the
        // base URL comes from a string resource.
        RequestInterface.getRetrofitInterface(getString(R.string.api_base_url), this)
    }

    /**
     * Protected so subclasses can change the ad spacing; it starts at BIG_ADS_GAP.
     */
    protected var adsGap: Int = BIG_ADS_GAP
    protected var adsHashMap = SparseArray<Any>()

    /**
     * Initialize preferences
     * All shared preference is managed throw this class
     * Initialize in a lazy way
     * @return AppPreferencesHelper
     */
    val pref: AppPreferencesHelper by lazy { SurveyApp.instance.appPreferencesHelper }

    val nativeAdsLoader by lazy { NativeAdsLoader(this) }

    val permissionUtils by lazy { PermissionUtils(this) }

    /*
     * Init progress dialog
     * Initialize in a lazy way
     * //@return MyAppProgressDialog
     *
     */
    val loaderDialog: MyAppProgressDialog by lazy { MyAppProgressDialog(this) }

    /*
     * Initialize gson instance to get class json from model
     * Initialize in a lazy way
     * //@return Gson
     */
    protected val gson: Gson by lazy { Gson() }

    /**
     * Number of running calls that asked for the loader. callApi raises it, and onResponse,
     * onStatusFalse and onStatusFalseNoMsg lower it and clamp it at zero, so surplus decrements
     * never leave it negative.
     */
    private var noOfApiCall: Int = 0

    /**
     * lateinit, so reading it before a subclass assigns it throws
     * UninitializedPropertyAccessException.
     */
    lateinit var typeface: Typeface
    /**
     * Set through setSwipeRefresh; when non-null, failure and false-status handling stop its
     * spinner.
     */
    private var swipeRefresh: SwipeRefreshLayout? = null

    var topToBottom: Animation? = null

    /**
     * Built by setUpBranchForCreateLink; while it is null, the safe call in createLink skips link
     * generation.
     */
    var branchUniversalObject: BranchUniversalObject? = null
    /**
     * Shares its canonical identifier with branchUniversalObject but carries the referral code and
     * an EarnLife flag as one JSON metadata value.
     */
    var branchUniversalObjectEarnLife: BranchUniversalObject? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // mContext is lateinit and must be set here before ads is first read, because
        // InterstitialAds is built from it.
        mContext = this
        // Passing zero for both resource ids turns off the enter and exit transition animations.
        overridePendingTransition(0, 0)
    }

    override fun onDestroy() {
        // disposable may never be assigned, so the isInitialized check avoids an exception during
        // destroy.
        if (::disposable.isInitialized) {
            disposable.dispose()
        }
        // Reading loaderDialog here creates the dialog if nothing used it before.
        if (loaderDialog.isAlive()) {
            hideLoader()
        }
        super.onDestroy()
    }

    /**
     * Shows the message through toast as an error dialog; the activity and title arguments do not
     * change what is shown.
     */
    fun errorDialog(activity: Activity, message: String, vararg title: String) {
        toast(message, true)
    }

    /**
     * canonicalName is null for anonymous and local classes, so the binary class name is used
     * instead.
     */
    protected val TAG = this.javaClass.canonicalName ?: this.javaClass.name

    /**
     * The token is read from preferences on every call, so a stored token "abc" yields the header
     * "Bearer abc".
     */
    fun getHeaderMap(): HashMap<String, Any> = hashMapOf<String, Any>().run {
        put("Accept", "application/json")
        put("Authorization", "Bearer ${pref.getToken()}")
        this
    }


    /**
     * Builds a new NativeAdsLoader on each call and fills the given placeholder with a native ad.
     */
    fun loadNativeAds(flAdPlaceHolder: FrameLayout, showImage: Boolean) {
        NativeAdsLoader(this).loadNativeAd(flAdPlaceHolder, showImage = showImage)
    }

    fun showLoader() {
        loaderDialog.run()
    }

    fun hideLoader() {
        loaderDialog.dismiss()
    }

    /**
     * Method to set the swipe refresh view
     * @param swipe SwipeRefreshLayout view
     */
    protected fun setSwipeRefresh(swipe: SwipeRefreshLayout) {
        swipeRefresh = swipe
    }

    /**
     * Cleared by onAuthFail. When the device is offline, callApi checks its size to decide whether
     * to show the no-internet dialog.
     */
    protected var mCompositeDisposable = CompositeDisposable()

    /**
     * for cancel all thread
     */
    protected lateinit var disposable: Disposable

    /**
     * Assigned in onCreate; reading it earlier throws.
     */
    lateinit var mContext: Context

    /**
     * Created while the activity is being constructed, so it is bound to the looper of the main
     * thread.
     */
    var handler = Handler()

    private var isConnected: Boolean = true

    /**
     * Method to call APIs
     * @param observable Observable is input of generic type
     * @param doSawLoader This is used to show loader
     * @return Observable<T>
     */
    fun <T> callApi(observable: Observable<T>, vararg doSawLoader: Boolean): Observable<T> {
        // There are three outcomes. Online, the loader count is optionally raised and the
        // observable is returned with threads set. Offline with an empty composite, a dialog is
        // shown and an erroring observable is returned. Offline otherwise, the same error is
        // returned silently.
        return when {
            AppGlobal.isNetworkConnected(this) -> {
                when {
                    // Only the first vararg element counts, so callApi(obs) and callApi(obs,
                    // false) leave the counter untouched.
                    doSawLoader.isNotEmpty() && doSawLoader[0] -> {
                        noOfApiCall += 1
                        // Only the step from 0 to 1 opens the loader; three overlapping calls with
                        // true give a count of 3 and a single dialog.
                        if (noOfApiCall == 1) {
                            showLoader()
                        }
                    }
                }
                // subscribeOn moves upstream work to the IO scheduler, and observeOn delivers
                // results on the main thread, where views may be touched.
                return observable.observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
            }

            mCompositeDisposable.size() == 0 -> {
                val message = resources.getString(R.string.msg_no_internet)
                toast(message, true)
                // tryOnError sends the error to the subscriber, so the caller's onError path runs
                // just as it would for a network failure.
                return Observable.create { e -> e.tryOnError(Exception(resources.getString(R.string.msg_no_internet))) }
            }

            else -> {
                // Offline while subscriptions are tracked in the composite: the same error is
                // emitted but no dialog is shown.
                Observable.create { e -> e.tryOnError(Exception(resources.getString(R.string.msg_no_internet))) }
            }
        }
    }

    /**
     * Method to handle on response return
     */
    fun onResponse(vararg doSawLoader: Boolean) {
        // The counter moves only when the caller passes true first, mirroring the condition in
        // callApi.
        if (doSawLoader.isNotEmpty() && doSawLoader[0]) {
            noOfApiCall -= 1

            // Hides the loader at zero; a count of 0 lowered to -1 is reset to 0.
            if (noOfApiCall <= 0) {
                noOfApiCall = 0
                hideLoader()
            }
        }
    }

    /**
     * Method to handle failure response
     * @param throwable Throwable object of RxJava
     * @param doHideLoader This is used to hide loader
     * @throws IOException
     * @throws JSONException
     */
    @Throws(IOException::class, JSONException::class)
    fun onResponseFailure(throwable: Throwable, vararg doHideLoader: Boolean) {
        // Stops the pull-to-refresh spinner whatever the error type.
        swipeRefresh?.isRefreshing = false
        if (doHideLoader.isNotEmpty() && doHideLoader[0]) {
            // Reuses onResponse, so the counter is lowered and the loader hidden by the same
            // rules.
            onResponse(doHideLoader[0])
        }
        AppLogger.e("onResponseFailure", throwable.message ?: "")
        // Only HTTP errors reach code-based handling; other exceptions, such as IO failures, are
        // only logged.
        if (throwable is HttpException) {
            AppLogger.e("response code", throwable.code().toString())
            errorHandling(throwable)
        }
    }

    /*
     * Method to handle server error code and send messages after Showing dialog
     */
    @Throws(IOException::class, JSONException::class)
    private fun errorHandling(throwable: HttpException) {
        // errorBody().string() reads the body stream and can throw IOException, which is why the
        // method declares it.
        val response = throwable.response()
        val errorBody = response?.errorBody()?.string()?.trim()
        // A null or blank body returns before any code-based handling, including the
        // authentication cases.
        if (errorBody.isNullOrEmpty()) return
        val responseCode = throwable.code()

        // Status codes not listed here fall through with no action.
        when {
            // The body is expected to be a JSON object; JSONObject throws JSONException if it is
            // not.
            responseCode == ResponseCode.BadRequest.code -> {
                val errorResponse = JSONObject(errorBody).optString("message", "")
                errorDialog(this, errorResponse)
            }

            responseCode == ResponseCode.InValidateData.code -> {
                val errorResponse = JSONObject(errorBody)
                val error = errorResponse.optJSONObject("errors")

                if (error == null) return
                // Joins only String-valued entries, each prefixed with "- " and separated by
                // newlines, in the order keys() returns them; {"email":"Taken","name":"Required"}
                // gives "- Taken\n- Required". Non-string values are skipped.
                val keys = error.keys()
                if (keys.hasNext()) {
                    val sb = StringBuilder()
                    while (keys.hasNext()) {
                        val key = keys.next()

                        if (error.get(key) is String) {
                            if (sb.isNotEmpty()) {
                                sb.append("\n")
                            }
                            sb.append("- ${error.get(key)}")
                        }
                    }
                    val s = sb.toString()
                    this.errorDialog(this, s, "Alert")
                } else {
                    val message = errorResponse.optString("message", "")
                    errorDialog(this, message)
                }
            }

            // onAuthFail clears login state and starts the splash screen; then the listener gets
            // the code, and LoginActivity is started in a new task.
            responseCode == ResponseCode.Unauthenticated.code -> {
                onAuthFail()
                onFailure?.onFailure(throwable.code())
                startActivity(intentFor<LoginActivity>().newTask())
            }

            responseCode == ResponseCode.OK.code -> {

            }

            responseCode == ResponseCode.ServerError.code -> {
                val errorResponse = resources.getString(R.string.something_wrong)
                errorDialog(this, errorResponse)
            }

            responseCode == ResponseCode.Unauthorized.code -> {
                val errorResponse = resources.getString(R.string.something_wrong)
                errorDialog(this, errorResponse)
            }

            responseCode == ResponseCode.NotFound.code -> {
                val errorResponse = JSONObject(errorBody).optString("message", "")
                errorDialog(this, errorResponse)
            }

            responseCode == ResponseCode.Conflict.code -> {
                val errorResponse = JSONObject(errorBody).optString("message", "")
                errorDialog(this, errorResponse)
            }

            // Same logout and listener notice as Unauthenticated, but no login screen is started
            // and no message is shown.
            responseCode == ResponseCode.Blocked.code -> {
                onAuthFail()
                onFailure?.onFailure(throwable.code())
            }
            responseCode == ResponseCode.ForceUpdate.code -> {
                val errorResponse = JSONObject(errorBody).optString("message", "")
                errorDialog(this, errorResponse)
            }
        }
    }

    /**
     * Method to handle false status response
     * @param t response object
     * @param doSawLoader This is used to hide loader
     */
    protected fun <T> onStatusFalse(t: CommonResponse, vararg doSawLoader: Boolean): Boolean {
        // Lowers the counter like onResponse. It returns true when success is false and false
        // otherwise; the message is shown through AppGlobal.alertDialog only if it is non-null.
        swipeRefresh?.isRefreshing = false
        if (doSawLoader.isNotEmpty() && doSawLoader[0]) {
            noOfApiCall -= 1

            if (noOfApiCall <= 0) {
                noOfApiCall = 0
                hideLoader()
            }
        }
        return when {
            !t.success -> {
                t.message?.let { AppGlobal.alertDialog(this, it) }
                !(t.success)
            }
            else -> (false)
        }

    }

    /**
     * Method to handle false status response
     * @param t generic type object from response
     * @param doSawLoader This is used to hide loader
     */
    protected fun <T> onStatusFalseNoMsg(t: T, vararg doSawLoader: Boolean): Boolean {
        // Same counter handling, but the swipe spinner is not reset and no message is shown. It
        // returns true only for a CommonResponse whose success is false; any other type returns
        // false.
        if (doSawLoader.isNotEmpty() && doSawLoader[0]) {
            noOfApiCall -= 1

            if (noOfApiCall <= 0) {
                noOfApiCall = 0
                hideLoader()
            }
        }
        return when {
            t is CommonResponse && !t.success -> {
                true
            }
            else -> (false)
        }
    }

    /**
     * Copies the window's current attributes, then makes the dialog fill the screen; window!!
     * throws if the dialog has no window.
     */
    fun setLayoutParams(dialog: Dialog) {
        val layoutParams = WindowManager.LayoutParams()
        val window = dialog.window
        layoutParams.copyFrom(window!!.attributes)
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT
        dialog.window?.attributes = layoutParams
    }

    /**
     * Receives the HTTP code on the Unauthenticated and Blocked responses.
     */
    interface OnFailure {
        fun onFailure(responseCode: Int)
    }

    /**
     * Holds a single listener; setOnFail replaces any earlier one.
     */
    private var onFailure: OnFailure? = null

    fun setOnFail(onFailure: OnFailure) {
        this.onFailure = onFailure
    }

    /**
     * Method to handle authentication failure in api calls
     * Navigates on splash screen
     */
    fun onAuthFail() {
        // Clears login through both preference calls and starts the splash screen. The new-task
        // and clear-task flags replace the current back stack. Then tracked subscriptions are
        // dropped, and status 0 unsubscribes from the push topic.
        pref.isLogin(false)
        startActivity(intentFor<SplashActivity>().newTask().clearTask().singleTop())
        // clear() disposes the tracked subscriptions but, unlike dispose(), keeps the composite
        // usable for later calls.
        mCompositeDisposable.clear()
        pref.setLogin(false)
        subscribeOrUnSubscribeToTopic(0)
    }

    /**
     * Method to logout user
     */
    fun logout() {
        onAuthFail()
    }

    /**
     * Recurses through every descendant, so nested children of a ViewGroup change state too.
     */
    protected fun enableDisableView(view: View, enabled: Boolean) {
        view.isEnabled = enabled
        if (view is ViewGroup) {
            for (idx in 0 until view.childCount) {
                enableDisableView(view.getChildAt(idx), enabled)
            }
        }
    }

    /**
     * The light status bar flag needs API 23; below that, nothing changes. The flag darkens status
     * bar icons so they stay visible on the white colour set here.
     */
    fun setLightStatusBar(view: View, activity: Activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            var flags = view.systemUiVisibility
            flags = flags or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            view.systemUiVisibility = flags
            activity.window.statusBarColor = Color.WHITE
        }
    }

    var commonConfirmDialog: CommonConfirmDialog? = null

    /**
     * The isFinishing check avoids opening a window on an activity that is closing. The empty
     * listener means OK only closes the dialog, and the new dialog replaces the one held in
     * commonConfirmDialog.
     */
    fun toast(message: String, isError: Boolean) {
        if (!isFinishing) {
            commonConfirmDialog = CommonConfirmDialog(this, object : OnOkClick {
                override fun onDialogClick() {
                }
            }, message, "", "", isError, true)
            commonConfirmDialog?.run()
        }
    }

    interface OnOkClick {
        fun onDialogClick()
    }

    /**
     * Inflates the custom layout against Sneaker's view without attaching it; the message is
     * parsed as legacy-mode HTML, so tags such as <b> render.
     */
    fun sneakerError(activity: Activity, message: String) {
        val sneaker = Sneaker.with(activity)
        val view = LayoutInflater.from(activity).inflate(R.layout.view_info_message, sneaker.view, false)

        view.findViewById<TextView>(R.id.tvInfoMessage).text = HtmlCompat.fromHtml(message, HtmlCompat.FROM_HTML_MODE_LEGACY)
        sneaker.sneakCustom(view)
    }

    fun sneakerSuccess(activity: Activity, message: String) {
        Sneaker.with(activity)
            .setIcon(R.drawable.ic_success, R.color.colorWhite, false)
            .setMessage(message, R.color.colorWhite)
            .sneak(R.color.colorGreen)
    }

    /**
     * asBitmap decodes the image as a static bitmap, so animated images show only their first
     * frame.
     */
    fun setImage(context: Context, imageView: ImageView, image: String) {
        Glide.with(context).asBitmap().load(image).into(imageView)
    }

    /**
     * Both buttons only dismiss the dialog; the choice is not reported to the caller.
     */
    fun alertDialog(positiveButtonText: String, message: String) {
        AlertDialog.Builder(this).setMessage(message)
            .setPositiveButton(positiveButtonText, DialogInterface.OnClickListener { dialog, _ -> dialog.dismiss() })
            .setNegativeButton(android.R.string.cancel, DialogInterface.OnClickListener { dialog, _ -> dialog.dismiss() }).show()
    }

    /**
     * isHideCancel is spread into CommonConfirmDialog, and the new dialog replaces the reference
     * held in commonConfirmDialog.
     */
    fun commonConfirmDialogWithButtons(
        activity: Activity,
        i: OnOkClick, msg: String, okButtonMsg: String, cancelButtonMesg: String, isError: Boolean, vararg isHideCancel: Boolean
    ) {
        if (!activity.isFinishing) {
            commonConfirmDialog = CommonConfirmDialog(activity,
                i, msg, okButtonMsg, cancelButtonMesg, isError, *isHideCancel)
            commonConfirmDialog?.run()
        }
    }

    /**
     * Same as commonConfirmDialogWithButtons, but passes empty strings for both button labels.
     */
    fun commonConfirmDialog(activity: Activity, i: OnOkClick, msg: String, isError: Boolean, vararg isHideCancel: Boolean) {
        if (!activity.isFinishing) {
            commonConfirmDialog = CommonConfirmDialog(activity,
                i, msg, "", "", isError, *isHideCancel)
            commonConfirmDialog?.run()
        }
    }

    /**
     * One default LinkProperties instance is reused by every createLink call.
     */
    val linkProperties by lazy { LinkProperties() }

    /**
     * Link creation is asynchronous. The loader shown here is dismissed in the callback, which on
     * success opens the share sheet with the invite text followed by the URL.
     */
    fun createLink() {
        loaderDialog.run()
        branchUniversalObject?.generateShortUrl(this, linkProperties, object : Branch.BranchLinkCreateListener {
            override fun onLinkCreate(url: String?, error: BranchError?) {
                loaderDialog.dismiss()
                if (error == null) {
                    shareApp("You are invited to earn full of enjoyment and pass time.\n" +
                            "Referral Link:\n"+url)
                } else {
                    AppLogger.e("Error in createLink", error.message ?: "")
                }
            }
        })
    }

    private fun shareApp(shareUrl: String) {
        val share = Intent()
        share.action = Intent.ACTION_SEND
        share.putExtra(Intent.EXTRA_TEXT, shareUrl)
        share.type = "text/plain"
        // A null chooser title still forces the system chooser on every share.
        startActivity(Intent.createChooser(share, null))
    }

    /**
     * A code that AppGlobal.isEmpty rejects becomes "". A referral code "AB12" gives the canonical
     * identifier "referral/AB12" for both objects; the first stores the code under "Referral".
     */
    fun setUpBranchForCreateLink() {
        val refCode =
            if (AppGlobal.isEmpty(pref.userData.refer_code)) "" else pref.userData.refer_code
        AppLogger.d("tag", "refCode: $refCode")
        this.branchUniversalObject = BranchUniversalObject() //generate link
            .setCanonicalIdentifier("referral/$refCode")
            .setTitle(getString(R.string.app_name))
            .setContentDescription("Play this and refer to friends/family and earn money.")
            .setContentIndexingMode(BranchUniversalObject.CONTENT_INDEX_MODE.PUBLIC)
            .setContentMetadata(
                ContentMetadata().addCustomMetadata(
                    "Referral",
                    refCode
                )
            )
        // For code "AB12" this yields {"Referral":"AB12","EarnLife":"true"}, stored under the
        // JSON_EARN_LIFE metadata key.
        val referData = "{\"Referral\":\"$refCode\",\"EarnLife\":\"true\"}"

        this.branchUniversalObjectEarnLife = BranchUniversalObject()
            .setCanonicalIdentifier("referral/$refCode")
            .setTitle(getString(R.string.app_name)).setContentDescription(
                "Play this and refer to friends/family and earn money."
            )
            .setContentIndexingMode(BranchUniversalObject.CONTENT_INDEX_MODE.PUBLIC)
            .setContentMetadata(
                ContentMetadata().addCustomMetadata("JSON_EARN_LIFE", referData)
            )
    }

    /**
     * Status 1 subscribes to the topic and any other value unsubscribes; the completion listeners
     * log without inspecting the task result.
     */
    fun subscribeOrUnSubscribeToTopic(status: Int) {
        if (status == 1) {
            FirebaseMessaging.getInstance().subscribeToTopic("SURVEY_ALL_TEST")
                .addOnCompleteListener(object : OnCompleteListener<Void> {
                    override fun onComplete(task: Task<Void>) {
                        AppLogger.e(TAG, "subscribeToTopic_success_SURVEY_ALL_TEST")
                    }
                })
        } else {
            FirebaseMessaging.getInstance().unsubscribeFromTopic("SURVEY_ALL_TEST")
                .addOnCompleteListener(
                    object : OnCompleteListener<Void> {
                        override fun onComplete(task: Task<Void>) {
                            AppLogger.e(TAG, "unsubscribeFromTopic_success_SURVEY_ALL_TEST")
                        }
                    }
                )
        }
    }

    /**
     * Lazy and built from mContext, so first use must come after onCreate has run.
     */
    val ads: InterstitialAds by lazy {
        InterstitialAds(mContext)
    }


    fun onForwordClick(function: () -> Unit) {
        // Passes true and this activity to showAds, with function wrapped as the callback that
        // InterstitialAds invokes.
        ads.showAds(true, this, { function.invoke() })
    }

    /**
     * The constructor argument is the application id with its dots removed, so an id "a.b.c"
     * becomes "abc".
     */
    protected val encrypt: Encrypt by lazy {
        Encrypt(BuildConfig.APPLICATION_ID.replace(".",""))
    }

}
