/*
 * Covers the paths out of SplashActivity. A signed-out user reaches LoginActivity and the server's
 * settings are saved in preferences. A signed-in user reaches MainActivity with the incoming
 * extras passed on. A higher app_version from the server shows an update dialog whose cancel
 * button depends on force_update. updateDialog sets those two settings on Host.api before the
 * splash starts, so the dialog comes from its first settings answer.
 */
package com.talrora.leaderboard.ui.splash

import android.app.Dialog
import android.view.View
import android.widget.TextView
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.talrora.leaderboard.R
import com.talrora.leaderboard.stubs.Host
import com.talrora.leaderboard.ui.login.LoginActivity
import com.talrora.leaderboard.ui.main.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(AndroidJUnit4::class)
class SplashActivityTest {
    @Before fun boot() { Host.boot() }

    @Test
    fun signedOutUserReachesLoginWithSettingsSaved() {
        // With app_version absent from the settings answer, no update dialog is expected, so the
        // splash goes straight on.
        Host.api.settings.remove("app_version")
        val splash = Host.start(SplashActivity::class.java).get()
        assertTrue(Host.follow(splash).get() is LoginActivity)
        // The setting is read back from preferences as the string the server sent.
        assertEquals("1000", Host.app.appPreferencesHelper.settingsData["star_point_per_rs"])
    }

    @Test
    fun signedInUserReachesMainWithPushExtras() {
        Host.signIn("asha@example.com")
        val intent = android.content.Intent(Host.app, SplashActivity::class.java)
            .putExtra("extra_type", "my_profile").putExtra("extra_value", "").putExtra("extra_msg", "hi")
        val splash = Host.start(SplashActivity::class.java, intent).get()
        var next: android.content.Intent? = null
        // Polls until the splash starts something, after its startup requests have returned.
        Host.idleUntil { next = shadowOf(splash).nextStartedActivity; next != null }
        assertEquals(MainActivity::class.java.name, next!!.component!!.className)
        assertEquals("my_profile", next!!.getStringExtra("extra_type"))
        assertEquals("hi", next!!.getStringExtra("extra_msg"))
    }

    private fun updateDialog(force: String): Pair<SplashActivity, Dialog> {
        // The tests expect version 2.0 to count as newer than the running app, so the dialog
        // appears.
        Host.api.settings["app_version"] = "2.0"
        Host.api.settings["force_update"] = force
        val splash = Host.start(SplashActivity::class.java).get()
        Host.idleUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        return splash to ShadowDialog.getLatestDialog()
    }

    @Test
    fun optionalUpdateCanBeCancelled() {
        val (splash, dialog) = updateDialog("0")
        val cancel = dialog.findViewById<TextView>(R.id.tvCancel)
        // With force_update "0" the cancel button is shown, and pressing it continues to login.
        assertEquals(View.VISIBLE, cancel.visibility)
        cancel.performClick()
        assertTrue(Host.follow(splash).get() is LoginActivity)
    }

    @Test
    fun forcedUpdateHasNoCancelAndClosesTheApp() {
        val (splash, dialog) = updateDialog("1")
        assertEquals(View.GONE, dialog.findViewById<TextView>(R.id.tvCancel).visibility)
        // Cancelling the forced dialog must finish the splash and start no other screen.
        dialog.cancel()
        // The wait's result is not used; the assertion below fails if the splash never finishes.
        Host.idleUntil(1_000) { splash.isFinishing }
        assertTrue(splash.isFinishing)
        assertEquals(null, shadowOf(splash).nextStartedActivity)
    }
}
