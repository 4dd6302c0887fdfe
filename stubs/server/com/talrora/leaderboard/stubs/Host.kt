// Stand-in for what Android and the outside world do around the app when it runs under Robolectric, shared by the
// start (AppStart) and the tests: the API server and Branch stand-ins on this machine with the app's settings pointed
// at them, the manifest's providers created (Firebase, Facebook) and its normal permissions granted, a bounded wait
// for the main looper, and following the app from screen to screen as the framework would.
package com.talrora.leaderboard.stubs

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.FileProvider
import com.facebook.FacebookSdk
import com.google.firebase.FirebaseApp
import com.google.gson.Gson
import com.talrora.leaderboard.R
import com.talrora.leaderboard.SurveyApp
import com.talrora.leaderboard.data.network.model.LoginModel
import com.talrora.leaderboard.utils.BASE_URL
import com.talrora.leaderboard.utils.BASE_URL_SURVEY_PARTNER_LIST
import io.branch.referral.Branch
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.util.ReflectionHelpers
import java.io.File
import java.time.Duration
import javax.net.ssl.HttpsURLConnection

object Host {
    lateinit var api: ApiServer
    val branch: BranchServer by lazy { BranchServer() }
    val app get() = RuntimeEnvironment.getApplication() as SurveyApp

    /** A fresh API server (seed from -Dseed) on the port of the app's api_base_url setting, and the rest of the host. */
    fun boot(): ApiServer {
        if (::api.isInitialized) api.close()
        api = ApiServer(File(System.getProperty("seed", "stubs/server/seed.json")), Uri.parse(app.getString(R.string.api_base_url)).port)
        BASE_URL = api.url
        BASE_URL_SURVEY_PARTNER_LIST = api.gamesUrl
        HttpsURLConnection.setDefaultSSLSocketFactory(branch.sslContext.socketFactory)
        Branch.setAPIUrl(branch.url)
        // Only these two are granted, whereas Android grants every normal permission in the
        // manifest at install.
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE)
        ReflectionHelpers.getStaticField<HashMap<*, *>>(FileProvider::class.java, "sCache").clear()   // roots of an earlier run's app
        if (FirebaseApp.getApps(app).isEmpty())
            // Android creates these providers before the app's onCreate, but here they start after
            // the app exists.
            Robolectric.setupContentProvider(com.google.firebase.provider.FirebaseInitProvider::class.java, "${app.packageName}.firebaseinitprovider")
        if (!FacebookSdk.isInitialized())
            Robolectric.setupContentProvider(com.facebook.internal.FacebookInitProvider::class.java, "${app.packageName}.FacebookInitProvider")
        return api
    }

    /** The prefs a login leaves behind, for a user the server already knows. */
    fun signIn(email: String, points: Long = 0) {
        api.addUser(email, points = points)
        val user = Gson().fromJson(api.loginJson(email), LoginModel::class.java)
        app.appPreferencesHelper.run { setUserData(user); userRewardPoint = user.reward_points.toInt(); setLogin(true) }
    }

    /** Idle the main looper (advancing the clock by [stepMs]) until [done] or [timeoutMs] real ms. */
    fun idleUntil(timeoutMs: Long = 10_000, stepMs: Long = 10, done: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + timeoutMs
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(stepMs))
            if (done()) return true
            Thread.sleep(stepMs)
        }
        return done()
    }

    fun <T : Activity> start(type: Class<T>, intent: Intent? = null): ActivityController<T> =
        Robolectric.buildActivity(type, intent ?: Intent(app, type)).setup()

    /** Waits for [from] to start another activity, and starts it as the framework would. */
    fun follow(from: Activity, timeoutMs: Long = 10_000): ActivityController<out Activity> {
        var next: Intent? = null
        // Only the intent is replayed, with no flags, results or back stack as the framework keeps
        // them.
        check(idleUntil(timeoutMs) { next = shadowOf(from).nextStartedActivity; next != null }) { "${from.javaClass.simpleName} started nothing" }
        @Suppress("UNCHECKED_CAST")
        return start(Class.forName(next!!.component!!.className) as Class<Activity>, next)
    }

    /** The texts on the visible views of [root]. */
    fun texts(root: View): List<String> = when {
        root.visibility != View.VISIBLE -> emptyList()
        root is ViewGroup -> (0 until root.childCount).flatMap { texts(root.getChildAt(it)) }
        root is TextView && root.text.isNotBlank() -> listOf(root.text.toString())
        else -> emptyList()
    }
}
