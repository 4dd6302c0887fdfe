/*
 * Runs the Google sign-in screen and the backend login that follows it. At creation the activity
 * builds a Google sign-in client that requests the email, wires its two clickable views and asks
 * for phone-state permission, which fills imei or shows a retry dialog. A tap on the login view
 * starts the Google sign-in intent, and its result reaches handleResult. handleResult copies the
 * account fields into the v-fields, optionally adds gender and birthday from the People API on a
 * background thread, then calls login on the UI thread. login posts the encrypted parameters, and
 * onLogin stores the user and opens MainActivity as a new task.
 */
package com.talrora.leaderboard.ui.login

import android.Manifest
import android.accounts.Account
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.InsetDrawable
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.telephony.TelephonyManager
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.google.android.gms.auth.api.Auth
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.auth.api.signin.GoogleSignInResult
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.tasks.Task
import com.google.api.client.extensions.android.http.AndroidHttp
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential
import com.google.api.client.json.jackson2.JacksonFactory
import com.google.api.services.people.v1.People
import com.talrora.leaderboard.R
import com.talrora.leaderboard.data.network.model.CommonResponse
import com.talrora.leaderboard.data.network.model.LoginModel
import com.talrora.leaderboard.ui.base.BaseActivity
import com.talrora.leaderboard.ui.logintrubleshoot.TroubleshootActivity
import com.talrora.leaderboard.ui.main.MainActivity
import com.talrora.leaderboard.utils.AppConstant
import com.talrora.leaderboard.utils.AppLogger
import com.talrora.leaderboard.utils.KEY_REQUEST_CODE_SIGN_IN
import com.talrora.leaderboard.utils.PermissionUtils
import com.talrora.leaderboard.utils.numberFormat

import java.io.IOException
import java.util.Collections

import org.jetbrains.anko.doAsync
import org.jetbrains.anko.intentFor
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.uiThread

class LoginActivity : BaseActivity(), GoogleApiClient.OnConnectionFailedListener,
    View.OnClickListener, PermissionUtils.OnPermissionResponse {

    /**
     * Assigned in onCreate before any click can reach googleSignIn or googleSignOut;
     * enableAutoManage ties its connection to this activity's lifecycle.
     */
    private lateinit var googleApiClient: GoogleApiClient
    /**
     * The v-fields start empty, are filled by handleResult and read by login, so any value not
     * obtained is sent as an empty string.
     */
    var vName = ""
    var vEmail = ""
    var vGid = ""
    var vGender = ""
    var vBirthDate = ""
    var vAvatar = ""
    /**
     * Holds the message of a failed sign-in and is handed to TroubleshootActivity as
     * ARG_EXCEPTION.
     */
    var exception = ""
    /**
     * Set only by getIMEINumber after the permission is granted; login sends whatever it holds,
     * empty included.
     */
    var imei = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        // requestEmail makes the account carry an email, and handleResult needs that email before
        // it can query the People API.
        val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestEmail()
            .build()

        googleApiClient =
            GoogleApiClient.Builder(this).enableAutoManage(this, this)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso).build()

        clickListener()
        // Asked at creation so imei can be filled before the user taps login.
        requestPermission()

    }

    private fun clickListener() {
        findViewById<LinearLayout>(R.id.llLoginWithGoogle).setOnClickListener(this)
        findViewById<TextView>(R.id.tvTroubleshoot).setOnClickListener(this)
    }

    private fun googleSignIn() {
        // The result comes back to onActivityResult under the same request code.
        startActivityForResult(Auth.GoogleSignInApi.getSignInIntent(googleApiClient), KEY_REQUEST_CODE_SIGN_IN)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == KEY_REQUEST_CODE_SIGN_IN) {
            try {
                // Both objects are built from the same intent: handleResult uses the first for its
                // null and isSuccess checks and the Task for the account itself.
                handleResult(
                    Auth.GoogleSignInApi.getSignInResultFromIntent(data),
                    GoogleSignIn.getSignedInAccountFromIntent(data)
                )
            } catch (e: ApiException) {
                Log.e("tag", "GOOGLE API EXCEPTION" + e.statusCode)
                e.printStackTrace()
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // A cached Google account sends the user straight to MainActivity without calling the
        // backend login again.
        if (GoogleSignIn.getLastSignedInAccount(this) != null) {
            startActivity<MainActivity>()
            finish()
        }
    }

    private fun requestPermission() {
        permissionUtils.requestPermissions(
            PermissionUtils.REQUEST_READ_PHONE_PERMISSION,
            PermissionUtils.REQUEST_CODE_READ_PHONE_STATE_PERMISSION
        )
    }

    /**
     * Nested try blocks: the inner one handles sign-in and I/O failures, and the outer one catches
     * anything else so a bad result never crashes the activity.
     */
    private fun handleResult(data: GoogleSignInResult?, task: Task<GoogleSignInAccount>) {
        try {
            if (data != null) {
                try {
                    // Pairs with showLoader in onClick; it runs before getResult, so the loader is
                    // hidden on failure as well.
                    hideLoader()
                    // Throws ApiException when sign-in failed, which jumps to the catch below
                    // where the status code is checked.
                    val account = task.getResult(ApiException::class.java)
                    AppLogger.e("User", account?.displayName.toString())

                    if (data.isSuccess) {
                        account?.let {
                            it.displayName?.let { vName = it }
                            it.email?.let { vEmail = it }
                            it.id?.let { vGid = it }
                            it.photoUrl?.let { vAvatar = it.toString() }

                            // Signs the Google client out once the fields are copied; the v-fields
                            // keep the values that login will send.
                            googleSignOut()
                        }

                        // The People credential needs an account email, so without one login runs
                        // at once with only name, id and avatar.
                        if (vEmail.isNotEmpty()) {
                            val credential = GoogleAccountCredential.usingOAuth2(
                                this,
                                Collections.singleton("profile")
                            )
                            // The "com.google" account type picks the Google account on the device
                            // that matches the signed-in email.
                            credential.selectedAccount = Account(vEmail, "com.google")
                            val transport = AndroidHttp.newCompatibleTransport()
                            val jsonFactory = JacksonFactory.getDefaultInstance()
                            val service =
                                People.Builder(transport, jsonFactory, credential).setApplicationName(
                                    resources.getString(R.string.app_name)
                                )
                                    .build()

                            // execute() does blocking network I/O, so it runs off the main thread;
                            // an IOException gives a null profile, and login still runs with
                            // gender and birthday empty.
                            doAsync {
                                // PeopleService API to get gender using google email id.
                                val meProfile: com.google.api.services.people.v1.model.Person? = try {
                                    service.people().get("people/me")
                                        .setPersonFields("names,phoneNumbers,genders,birthdays").execute()
                                } catch (e: IOException) {
                                    null
                                }
                                val genders = meProfile?.genders

                                // The field writes and login run back on the main thread, so login
                                // always sees the People results, empty or not.
                                uiThread {
                                    genders?.let {
                                        if (it.size > 0) {
                                            // Only the first gender entry is used; an empty list
                                            // leaves vGender as it was.
                                            vGender = it[0].value
                                            Log.e("tag", "gender++$vGender")
                                        }
                                    }

                                    val birthdays = meProfile?.birthdays
                                    birthdays?.let {
                                        if (it.size > 0)
                                            if (it[0].date != null) {
                                                try {
                                                    // Joins year, month and day with hyphens, each
                                                    // passed through numberFormat; if formatting any
                                                    // part throws, the catch leaves vBirthDate unchanged
                                                    // and login still runs.
                                                    vBirthDate = numberFormat.format(it[0].date.year).toString() + "-" + numberFormat.format(it[0].date.month).toString() + "-" + numberFormat.format(it[0].date.day).toString()
                                                    Log.e("tag", "birthday++$vBirthDate")
                                                } catch (e: Exception) {
                                                    e.printStackTrace()
                                                }
                                            }
                                    }

                                    // Call login service api.
                                    login()
                                }
                            }
                        } else
                            login()
                    }
                } catch (e: ApiException) {
                    e.printStackTrace()
                    // Only this status code reveals the troubleshoot link and keeps the message
                    // for it; other codes are only printed.
                    if (e.statusCode == 12500) {
                        findViewById<TextView>(R.id.tvTroubleshoot).visibility = View.VISIBLE
                        exception = e.message.toString()
                        AppLogger.e(TAG, "signInResult:failed code=" + e.statusCode)
                    }
                } catch (e: IOException) {
                    e.printStackTrace()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun login() {
        // ANDROID_ID can be null, so an empty string is sent in that case.
        val deviceId =
            Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID) ?: ""
        val map = HashMap<String, Any?>()

        map[getString(R.string.param_name)] = vName
        map[getString(R.string.param_email)] = vEmail
        map[getString(R.string.param_device_type)] = "A"
        map[getString(R.string.param_uniqueid)] = deviceId
        map[getString(R.string.param_device_token)] = pref.getDeviceToken()
        map[getString(R.string.param_google_id)] = vGid
        // Sends the id that AppConstant maps from the People gender string, not the string itself.
        map[getString(R.string.param_gender)] = AppConstant.Companion.Gender.getGenderId(vGender)
        map[getString(R.string.param_avatar)] = vAvatar
        map[getString(R.string.param_dob)] = vBirthDate
        // The referral code comes from the intent that started this activity and is empty when the
        // extra is absent.
        map[getString(R.string.param_refer_code)] =
                if (intent.hasExtra("ARG_REFFERAL")) intent.getStringExtra("ARG_REFFERAL") else ""
        map[getString(R.string.param_imei_number)] = imei

        AppLogger.d("tag", "refCode:${intent.getStringExtra("ARG_REFFERAL")}")
        // The whole parameter map is encrypted as one value before it is handed to the request.
        val data = requestInterface.login(encrypt.encrypt(map))

        // When callApi returns null nothing subscribes and no request is tracked; otherwise the
        // subscription is added to mCompositeDisposable.
        val subscribes = callApi(data, true)?.subscribe({ success ->
            onLogin(success)
        }, { throwable -> onResponseFailure(throwable, true) })
        subscribes?.let { mCompositeDisposable.add(it) }
    }

    private fun onLogin(resp: CommonResponse) {
        Log.e("tag", "data++" + resp.rawData)
        onResponse(true)
        // Stores the parsed user data, reward points and login flag in pref before MainActivity
        // starts.
        val data = resp.getData(LoginModel::class.java)
        pref.setUserData(data)
        pref.userRewardPoint = data.reward_points.toInt()
        pref.setLogin(true)

        val intentToMain = intentFor<MainActivity>()
        // NEW_TASK together with CLEAR_TASK removes this activity and any below it, so Back from
        // MainActivity cannot return to login.
        intentToMain.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        intentToMain.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
        startActivity(intentToMain)
        subscribeOrUnSubscribeToTopic(1)
        finish()
    }

    override fun onConnectionFailed(connectionResult: ConnectionResult) {
        // A connection failure is only logged; the login view stays clickable.
        AppLogger.e("Connection", connectionResult.errorMessage.toString())
    }

    private fun googleSignOut() {
        // The empty callback means the sign-out result is ignored.
        Auth.GoogleSignInApi.signOut(googleApiClient).setResultCallback { }
    }

    override fun onBackPressed() {
        // Closes every activity in this task's affinity, so Back leaves the app instead of
        // returning to an earlier screen.
        finishAffinity()
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tvTroubleshoot -> {
                startActivity<TroubleshootActivity>("ARG_EXCEPTION" to exception)
            }
            R.id.llLoginWithGoogle -> {
                googleSignIn()
                // The loader is shown once the sign-in intent is launched, and handleResult hides
                // it again.
                showLoader()
            }
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Hands the result to permissionUtils, whose response reaches this activity through
        // onPermissionGranted or onPermissionDenied.
        permissionUtils.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    override fun onPermissionDenied(requestCode: Int) {
        // A denial opens a dialog whose retry asks again and whose cancel closes the app, so login
        // is not reached without the permission.
        CommonConfirmDialog()
    }

    override fun onPermissionGranted(requestCode: Int) {
        getIMEINumber()
    }

    private fun getIMEINumber() {
        val tMgr = this.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        val imeiNumber: String

        // Checked again here because getImei and getDeviceId need READ_PHONE_STATE at the moment
        // of the call.
        if (ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.READ_PHONE_STATE
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            imeiNumber = try {
                // Chooses the call by API level: getImei on API 26 and above, getDeviceId below
                // that. A null result or a SecurityException yields an empty string.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) (if (tMgr.imei != null) tMgr.imei else "")
                else (if (tMgr.deviceId != null) tMgr.deviceId else "")
            } catch (e: SecurityException) {
                ""
            }

            imei = imeiNumber

        } else {
            AppLogger.e("tag", "permission Not Granted")
        }
    }

    fun CommonConfirmDialog() {

        // Builds the permission dialog from common_dialog_layout with no title, full width and a
        // height that wraps its content.
        val dialog = Dialog(this, R.style.DialogTheme)
        dialog.window?.requestFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(layoutInflater.inflate(R.layout.common_dialog_layout, null))
        dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
        dialog.window?.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        // Replaces the transparent background set above with one inset by 20 pixels, which leaves
        // a clear margin around the content.
        val inset = InsetDrawable(ColorDrawable(Color.TRANSPARENT), 20)
        dialog.window?.setBackgroundDrawable(inset)
        dialog.findViewById<TextView>(R.id.tvMessage)?.text =
            resources.getString(R.string.error_imei)
        dialog.findViewById<TextView>(R.id.tvOk)?.text = resources.getString(R.string.retry)
        // Retry closes the dialog and requests the permission again, so the cycle repeats until
        // the user grants it or chooses cancel.
        dialog.findViewById<TextView>(R.id.tvOk)?.setOnClickListener {
            dialog.dismiss()
            requestPermission()
        }
        dialog.findViewById<TextView>(R.id.tvCancel)?.setOnClickListener {
            // Cancel closes the dialog and then the whole app through finishAffinity.
            dialog.dismiss()
            finishAffinity()
        }
        dialog.show()
    }

}
