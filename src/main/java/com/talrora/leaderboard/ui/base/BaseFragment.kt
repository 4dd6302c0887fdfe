package com.talrora.leaderboard.ui.base

import android.app.Activity
import android.os.Handler
import android.os.Looper

import androidx.fragment.app.Fragment

import com.cears.utility.Encrypt
import com.talrora.leaderboard.BuildConfig
import com.talrora.leaderboard.R
import com.talrora.leaderboard.SurveyApp
import com.talrora.leaderboard.data.network.RequestInterface
import com.talrora.leaderboard.data.prefs.AppPreferencesHelper
import com.talrora.leaderboard.utils.PermissionUtils

import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

/**
 * Base class for all fragments
 * API calls, loader, toasts and dialogs go through the hosting [BaseActivity],
 * so the loader count and the server error handling are shared with it
 */
open class BaseFragment : Fragment() {

    val pref: AppPreferencesHelper by lazy { SurveyApp.instance.appPreferencesHelper }

    val requestInterface: RequestInterface by lazy {
        // Built on first use. requireContext() throws if that first use happens while the fragment
        // is detached.
        RequestInterface.getRetrofitInterface(getString(R.string.api_base_url), requireContext())
    }

    val encrypt: Encrypt by lazy { Encrypt(BuildConfig.APPLICATION_ID.replace(".", "")) }

    /**
     * Subscriptions made for the fragment's view, cleared in onDestroyView
     * (their callbacks use requireView())
     */
    val mCompositeDisposable = CompositeDisposable()

    /**
     * Permission results come back to this fragment's onRequestPermissionsResult
     */
    val permissionUtils: PermissionUtils by lazy { PermissionUtils(this) }

    /**
     * Main-thread handler. Its pending posts are dropped in onDestroyView.
     */
    val handler = Handler(Looper.getMainLooper())

    private var mDisposable: Disposable? = null

    /**
     * Null when the fragment is detached or hosted by another kind of activity. The helpers below
     * then do nothing.
     */
    private val baseActivity: BaseActivity?
        get() = activity as? BaseActivity

    /**
     * Unlike the helpers below, this casts requireActivity(). It throws when the fragment is
     * detached or not hosted by a BaseActivity.
     */
    fun <T> callApi(observable: Observable<T>, vararg showLoader: Boolean): Observable<T> =
        (requireActivity() as BaseActivity).callApi(observable, *showLoader)

    fun onResponse(vararg hideLoader: Boolean) {
        baseActivity?.onResponse(*hideLoader)
    }

    fun onResponseFailure(throwable: Throwable, vararg hideLoader: Boolean) {
        baseActivity?.onResponseFailure(throwable, *hideLoader)
    }

    fun toast(message: String, isError: Boolean) {
        baseActivity?.toast(message, isError)
    }

    fun showLoader() {
        baseActivity?.showLoader()
    }

    fun hideLoader() {
        baseActivity?.hideLoader()
    }

    /**
     * Disposable kept until the view is destroyed (e.g. an RxBus listener)
     */
    fun setDisposable(disposable: Disposable) {
        // Only one such disposable is kept; setting a new one disposes the previous one.
        mDisposable?.dispose()
        mDisposable = disposable
    }

    fun commonConfirmDialogWithButtons(
        host: Activity,
        i: BaseActivity.OnOkClick, msg: String, okButtonMsg: String, cancelButtonMsg: String, isError: Boolean,
        vararg isHideCancel: Boolean
    ) {
        baseActivity?.commonConfirmDialogWithButtons(host, i, msg, okButtonMsg, cancelButtonMsg, isError, *isHideCancel)
    }

    fun commonConfirmDialog(host: Activity, i: BaseActivity.OnOkClick, msg: String, isError: Boolean, vararg isHideCancel: Boolean) {
        baseActivity?.commonConfirmDialog(host, i, msg, isError, *isHideCancel)
    }

    override fun onDestroyView() {
        // clear(), not dispose(), so the container stays usable when the view is created again.
        mCompositeDisposable.clear()
        mDisposable?.dispose()
        mDisposable = null
        // Drops every pending callback and message, so none runs against the destroyed view.
        handler.removeCallbacksAndMessages(null)
        super.onDestroyView()
    }
}
