/*
 * Robolectric tests of signing in. LoginActivity first asks for READ_PHONE_STATE; Google sign-in
 * then creates the user on Host.api, stores it in preferences and opens MainActivity. login()
 * answers the permission request, pick() answers the account picker, and next() waits for the
 * activity started afterwards. Further tests cover a cancelled sign-in, an unreadable IMEI with a
 * dropped connection, and a refused permission. The last test follows a referral link from
 * SplashActivity through Branch to login and checks that the referring user is credited.
 */
package com.talrora.leaderboard.ui.login

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.Uri
import android.telephony.TelephonyManager
import android.view.View
import android.widget.TextView
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.talrora.leaderboard.R
import com.talrora.leaderboard.stubs.Host
import com.talrora.leaderboard.ui.main.MainActivity
import com.talrora.leaderboard.ui.splash.SplashActivity
import io.branch.referral.Branch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(AndroidJUnit4::class)
class LoginActivityTest {
    @Before fun boot() { Host.boot() }

    /** Login as the splash opens it, with READ_PHONE_STATE answered as the user chose. */
    private fun login(granted: Boolean, intent: Intent? = null): LoginActivity {
        val login = Host.start(LoginActivity::class.java, intent).get()
        // The permission request is read back so its request code can be passed to
        // onRequestPermissionsResult, and exactly one permission must have been asked for.
        val asked = shadowOf(login).lastRequestedPermission
        assertEquals(Manifest.permission.READ_PHONE_STATE, asked.requestedPermissions.single())
        // The grant is also set on the application, so any direct permission check sees the same
        // answer as the callback.
        if (granted) shadowOf(Host.app).grantPermissions(Manifest.permission.READ_PHONE_STATE)
        login.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
            intArrayOf(if (granted) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED))
        // Clears everything started so far, so next() sees only activities started after sign-in.
        shadowOf(login).clearNextStartedActivities()
        return login
    }

    /** Taps "Login with Google" and answers the account picker with [result]. */
    private fun pick(login: Activity, code: Int, result: Intent?) {
        login.findViewById<View>(R.id.llLoginWithGoogle).performClick()
        // The for-result request is kept so the picker's answer can be returned to it with
        // receiveResult.
        val req = shadowOf(login).nextStartedActivityForResult
        assertEquals(GoogleSignIn.ACTION_PICK_ACCOUNT, shadowOf(login).nextStartedActivity.action)
        shadowOf(login).receiveResult(req.intent, code, result)
    }

    private fun next(from: Activity): Intent {
        var next: Intent? = null
        // Fails the test if no activity is started within idleUntil's limit.
        assertTrue(Host.idleUntil { next = shadowOf(from).nextStartedActivity; next != null })
        return next!!
    }

    @Test
    fun googleSignInCreatesTheUserAndOpensMain() {
        shadowOf(Host.app.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager).setImei("356938035643809")
        val login = login(granted = true)
        pick(login, Activity.RESULT_OK, GoogleSignIn.resultFor("meera@example.com", "Meera Rao", "g-42", null, "female", "1994-03-07"))
        val next = next(login)
        assertEquals(MainActivity::class.java.name, next.component!!.className)
        // The main screen is opened with FLAG_ACTIVITY_CLEAR_TASK set, so going back does not
        // return to login.
        assertTrue(next.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0)
        val user = Host.api.user("meera@example.com")!!
        // Gender "female" is stored as "2", and the IMEI set on the telephony shadow reaches the
        // server.
        assertEquals(listOf("g-42", "2", "1994-03-07", "356938035643809"), listOf(user.googleId, user.gender, user.dob, user.imei))
        val pref = Host.app.appPreferencesHelper
        assertTrue(pref.isLogin)
        assertEquals(listOf(user.token, user.referCode), listOf(pref.userData.token, pref.userData.refer_code))
        // The test expects a new account to start with 25000 reward points.
        assertEquals(25000, pref.userRewardPoint)
        assertTrue(login.isFinishing)
    }

    @Test
    fun cancelledSignInStaysOnLogin() {
        val login = login(granted = true)
        pick(login, Activity.RESULT_CANCELED, null)
        // The predicate never holds, so pending work gets time to run before the test checks that
        // nothing happened.
        Host.idleUntil(500) { false }
        assertFalse(login.isFinishing)
        assertEquals(null, shadowOf(login).nextStartedActivity)
        assertEquals(View.GONE, login.findViewById<TextView>(R.id.tvTroubleshoot).visibility)
        assertTrue(Host.api.users.isEmpty())
    }

    @Test
    fun unreadableImeiAndAFailedProfileLookupStillLetTheUserSignIn() {
        shadowOf(Host.app.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager).setReadPhoneStatePermission(false) // Android 10+
        val login = login(granted = true)
        val connectivity = Host.app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val online = connectivity.activeNetworkInfo
        // With no active network, the first attempt shows the no-internet message instead of
        // signing in.
        shadowOf(connectivity).setActiveNetworkInfo(null)
        pick(login, Activity.RESULT_OK, GoogleSignIn.resultFor("meera@example.com", "Meera Rao", "g-42"))
        assertTrue(Host.idleUntil { ShadowDialog.getLatestDialog()?.isShowing == true })
        assertEquals(login.getString(R.string.msg_no_internet), ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tvMessage).text.toString())
        // Restoring the saved network info lets the second, identical sign-in go through.
        shadowOf(connectivity).setActiveNetworkInfo(online)
        pick(login, Activity.RESULT_OK, GoogleSignIn.resultFor("meera@example.com", "Meera Rao", "g-42"))
        assertEquals(MainActivity::class.java.name, next(login).component!!.className)
        // The unreadable IMEI is sent as an empty string instead of blocking sign-in.
        assertEquals("", Host.api.user("meera@example.com")!!.imei)
    }

    @Test
    fun deniedPhonePermissionOffersRetryAndCancel() {
        val login = login(granted = false)
        val first = shadowOf(login).lastRequestedPermission
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals(login.getString(R.string.error_imei), dialog.findViewById<TextView>(R.id.tvMessage).text.toString())
        assertEquals(login.getString(R.string.retry), dialog.findViewById<TextView>(R.id.tvOk).text.toString())
        dialog.findViewById<TextView>(R.id.tvOk).performClick()   // Retry asks again
        val again = shadowOf(login).lastRequestedPermission
        // A new request object, not the first one, shows that Retry asked again.
        assertTrue(again !== first && again.requestedPermissions.single() == Manifest.permission.READ_PHONE_STATE)
        login.onRequestPermissionsResult(again.requestCode, again.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        // After the second refusal, the dialog's Cancel button closes the login screen.
        ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tvCancel).performClick()
        assertTrue(login.isFinishing)
    }

    /** Branch as a newly started process has it (SurveyApp.onCreate's getAutoInstance): the singleton outlives a test. */
    private fun freshBranch() {
        // shutDown is not public, so it is called by reflection with a null receiver, as for a
        // static method.
        Branch::class.java.getDeclaredMethod("shutDown").apply { isAccessible = true }.invoke(null)
        Branch.getAutoInstance(Host.app)
        // Points the SDK's API at Host.branch.url, where the test link is resolved.
        Branch.setAPIUrl(Host.branch.url)
    }

    @Test
    fun referralLinkCodeReachesLoginAndCreditsTheFriend() {
        Host.api.addUser("ravi@example.com", "Ravi")
        val friend = Host.api.user("ravi@example.com")!!
        val link = Host.branch.createLink(mapOf("Referral" to friend.referCode))
        freshBranch()
        // The splash is opened with the link as VIEW intent data, as tapping the link would.
        val splash = Host.start(SplashActivity::class.java, Intent(Intent.ACTION_VIEW, Uri.parse(link), Host.app, SplashActivity::class.java)).get()
        val next = next(splash)
        // The splash passes the refer code from the link to the next activity under the extra
        // ARG_REFFERAL.
        assertEquals(friend.referCode, next.getStringExtra("ARG_REFFERAL"))
        val login = login(granted = true, intent = next)
        pick(login, Activity.RESULT_OK, GoogleSignIn.resultFor("nina@example.com", "Nina", "g-7"))
        next(login)
        assertEquals(friend.referCode, Host.api.user("nina@example.com")!!.referredBy)
        // The referring user's balance is expected to be 5000, and their newest history entry
        // starts with the referral bonus line naming the new user.
        assertEquals(5000L, Host.api.points("ravi@example.com"))
        assertTrue(Host.api.history("ravi@example.com").first().message.startsWith("Referral bonus: Nina"))
    }
}
