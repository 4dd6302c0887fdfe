/*
 * Shows the splash screen, then routes the user on once server settings have loaded. onCreate
 * starts two independent paths: a Branch session that reads a referral code and then fetches a
 * push token, and a settings request whose response is written into preferences and compared
 * against the app's version. That comparison either opens an update dialog or schedules a delayed
 * jump to the main or login screen. referralCode is the only state the paths share; it stays empty
 * if the Branch callback has not run before the delayed navigation fires.
 */
package com.talrora.leaderboard.ui.splash

import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.InsetDrawable
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.TextView

import com.google.android.gms.tasks.OnSuccessListener
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.iid.InstanceIdResult
import com.talrora.leaderboard.R
import com.talrora.leaderboard.data.network.model.CommonResponse
import com.talrora.leaderboard.ui.base.BaseActivity
import com.talrora.leaderboard.ui.login.LoginActivity
import com.talrora.leaderboard.ui.main.MainActivity
import com.talrora.leaderboard.utils.AppGlobal
import com.talrora.leaderboard.utils.AppLogger

import io.branch.referral.Branch
import io.reactivex.functions.Consumer

import java.util.HashMap

import org.jetbrains.anko.startActivity
import org.json.JSONException

class SplashActivity : BaseActivity() {

    /**
     * Kept so onDestroy can drop the pending navigation and the routine does not start an activity
     * after this one is gone.
     */
    private var mDelayHandler: Handler? = null
    private var lSplashDelay: Long = 1000 / 2 //1/2 second
    private var referralCode: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        setUpDeepLink()
        settings()
        AppGlobal.printHashKey(this)
    }

    /**
     * Asks Firebase for a token only when no device token is stored, so an existing token is never
     * replaced here.
     */
    private fun init() {
        if (pref.getDeviceToken().isEmpty()) {
            FirebaseInstanceId.getInstance().instanceId
                .addOnSuccessListener(
                    this,
                    object : OnSuccessListener<InstanceIdResult> {
                        // The listener is bound to this activity, so a result that arrives after
                        // it stops is not delivered and the token stays unsaved.
                        override fun onSuccess(instanceIdResult: InstanceIdResult) {
                            val newToken: String = instanceIdResult.token
                            pref.setDeviceToken(newToken)
                        }
                    })
        }
    }

    //To set referral code
    private fun setUpDeepLink() {
        try {
            AppLogger.e("BRANCH SDK", " In setUpDeepLink")
            // Every branch below, including a thrown exception, ends in init(), so the token fetch
            // happens whether or not deep-link setup works.
            Branch.getInstance().initSession(
                Branch.BranchReferralInitListener { referringParams, error ->
                    AppLogger.e("BRANCH SDK ", "REFRERRING" + referringParams)
                    if (error == null) {
                        // A missing key, a null params object or a null value all leave
                        // referralCode as an empty string.
                        referralCode = referringParams?.optString("Referral", "") ?: ""
                        init()
                        AppLogger.e("BRANCH SDK SUCCESS", referralCode)
                    } else {
                        AppLogger.e("BRANCH SDK ERROR", error.message)
                        init()
                    }
                }, intent.data, this
            )
        } catch (e: Exception) {
            init()
            AppLogger.e("BRANCH SDK EXCEPTION", e)
        }
    }


    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Replacing the stored intent lets setHandler read extras from the newest launch.
        this.intent = intent
    }

    override fun onDestroy() {
        if (mDelayHandler != null && mDelayHandler != null)
            mDelayHandler!!.removeCallbacksAndMessages(null)
        super.onDestroy()
    }

    //For get settings data
    private fun settings() {
        // callApi may return null, in which case nothing is subscribed and there is nothing to
        // dispose. On failure, onResponseFailure handles the error and routing never starts.
        val subscription = callApi(requestInterface.settings(), false)?.subscribe(
            Consumer { resp ->
                onGetSettings(resp)
            },
            Consumer { throwable -> onResponseFailure(throwable, true) }
        )

        if (subscription != null)
            mCompositeDisposable.add(subscription)
    }

    //For set settings data in preference
    private fun onGetSettings(resp: CommonResponse) {
        onResponse()
        Log.e("tag", "data" + resp.rawData)

        // Every top-level value is stored as its string form, so nested objects and numbers become
        // text.
        val jsonIterator = resp.respJsonObject.keys()
        val jsonMap = HashMap<String, String>()
        while (jsonIterator.hasNext()) {
            val key = jsonIterator.next()
            try {
                val value = resp.respJsonObject.get(key).toString()
                jsonMap[key] = value
            } catch (ignored: JSONException) {
            }
            pref.setSettingsData(jsonMap)
            setUpAds()
        }
        // Runs once per response even when the object has no keys, in which case preferences and
        // ads are left unchanged.
        checkUpdate()
    }

    //To check whether the server version exceeds 1.5 and, depending on the force update flag from server, show the update dialog
    private fun checkUpdate() {
        // Comparison is numeric, not by version segments. For example, "1.6" gives 1.5 < 1.6 and
        // shows the dialog, while "1.10" parses as 1.1 and skips it. A value that is not a number
        // makes toFloat() throw.
        val version =
            if (pref.settingsData != null) pref.settingsData?.get("app_version") else null
        if (version != null) {
            val dAppVersion: Float = "1.5".toFloat()
            if (dAppVersion < version.toFloat()) {   //If app version is lower we need to show update dialog
                // Any value other than "0", including a missing key, makes the update mandatory.
                if (pref.settingsData?.get("force_update") == "0") { //If force update is off the dialog can be dismissed
                    showAppUpdateDialog(false)
                } else {
                    showAppUpdateDialog(true)
                }
            } else {
                setHandler()
            }
        } else {
            setHandler()
        }
    }


    private fun setUpAds() {
        ads.setUpAds(this)
    }

    //For start next activity after the splash delay
    private fun setHandler() {
        mDelayHandler = Handler()
        // Runs on the main thread after 500 ms. A logged-in user goes to MainActivity, and any
        // notification extras are passed along only when "extra_type" exists. Otherwise the
        // referral code goes to LoginActivity. This activity is always finished afterwards.
        mDelayHandler?.postDelayed({

            if (pref.isLogin) {
                if (intent.hasExtra("extra_type"))
                    startActivity<MainActivity>(
                        "extra_type" to intent.getStringExtra("extra_type"),
                        "extra_value" to intent.getStringExtra("extra_value"),
                        "extra_msg" to intent.getStringExtra(
                            "extra_msg"
                        )
                    )
                else
                    startActivity<MainActivity>()
            } else {
                AppLogger.d("tag", "onclickLogin:" + referralCode)
                startActivity<LoginActivity>("ARG_REFFERAL" to referralCode)
            }
            finish()
        }, lSplashDelay)
    }

    //To show app update dialog
    private fun showAppUpdateDialog(isForceUpdate: Boolean) {

        val dialog = Dialog(this, R.style.DialogTheme)
        dialog.window?.requestFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(layoutInflater.inflate(R.layout.dialog_app_update, null))
        val window: Window? = dialog.window
        window?.setBackgroundDrawableResource(android.R.color.transparent)
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        val colorDrawable = ColorDrawable(Color.TRANSPARENT)
        // The 20-pixel transparent inset keeps the full-width dialog from touching the screen
        // edges.
        val insetDrawable = InsetDrawable(colorDrawable, 20)
        dialog.window?.setBackgroundDrawable(insetDrawable)

        val tvUpdateDesc = dialog.findViewById<TextView>(R.id.tvUpdateDesc)
        tvUpdateDesc.text = resources.getString(
            R.string.error_force_update,
            pref.settingsData?.get("app_version")
        )

        dialog.findViewById<TextView>(R.id.tvCancel).setOnClickListener {
            dialog.cancel()
        }

        if (isForceUpdate)
            dialog.findViewById<TextView>(R.id.tvCancel).visibility = View.GONE
        else
            dialog.findViewById<TextView>(R.id.tvCancel).visibility = View.VISIBLE

        // Cancelling a forced update closes the whole task, while an optional one continues to
        // normal routing. The Ok button uses dismiss, so this listener does not run.
        dialog.setOnCancelListener {
            if (isForceUpdate)
                finishAffinity()
            else
                setHandler()

        }

        dialog.findViewById<TextView>(R.id.tvOk).setOnClickListener {
            dialog.dismiss()
            // Opens the store listing for this package. Returning here triggers onActivityResult.
            startActivityForResult(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=$packageName")
                ), REQUEST_CODE_UPDATE
            )
        }
        dialog.show()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any returning result, whatever its code, restarts the settings request. The version
        // check runs again, so a forced dialog reappears until the server version no longer
        // exceeds 1.5.
        settings()
    }

    private var REQUEST_CODE_UPDATE = 100
}
