/*
 * Tests the push service under Robolectric by building RemoteMessages from string pairs and
 * passing them to onMessageReceived. The first test checks several things. Every push posts a
 * notification, and its tap intent opens SplashActivity with the push's extras. Only pushes with
 * is_save 1 are stored, newest first, together with a count. Tapping the notification leads
 * through Main to the Wallet tab, and a new token is saved. The second test checks that a push
 * lacking the value key posts and stores nothing.
 */
package com.talrora.leaderboard.fcm

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.os.Bundle
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.google.firebase.messaging.RemoteMessage
import com.talrora.leaderboard.R
import com.talrora.leaderboard.stubs.Host
import com.talrora.leaderboard.ui.home.wallet.WalletFragment
import com.talrora.leaderboard.ui.main.MainActivity
import com.talrora.leaderboard.ui.splash.SplashActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

@RunWith(AndroidJUnit4::class)
class MyFirebaseMessagingServiceTest {
    private val service by lazy { Robolectric.buildService(MyFirebaseMessagingService::class.java).create().get() }
    /**
     * Getters rather than stored values, so each read goes to the app as it stands after boot.
     */
    private val pref get() = Host.app.appPreferencesHelper
    private val notifications get() =
        shadowOf(Host.app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).allNotifications

    @Before fun boot() { Host.boot() }

    /**
     * Each pair becomes a string extra in the Bundle, which is the data map onMessageReceived
     * reads.
     */
    private fun push(vararg data: Pair<String, String>) = service.onMessageReceived(RemoteMessage(Bundle().apply {
        data.forEach { (k, v) -> putString(k, v) }
    }))

    /**
     * A complete push: the message is the title plus " text", the value is 7, and it is saved
     * unless isSave says otherwise.
     */
    private fun push(title: String, type: String, isSave: String = "1") =
        push("title" to title, "message" to "$title text", "value" to "7", "type" to type, "is_save" to isSave)

    @Test
    fun pushShowsANotificationThatOpensTheAppAndIsStoredNewestFirst() {
        Host.signIn("asha@example.com")
        // Three of the four pushes have is_save 1, so three are stored and the counter reads 3,
        // while the daily_reward push still notifies.
        push("Old", "invite"); push("Kept", "nt_admin_message"); push("Passing", "daily_reward", isSave = "0")
        push("Your history", "my_history")

        // All four pushes notify, the unsaved one included.
        assertEquals(4, notifications.size)
        val last = notifications.last()
        assertEquals("Your history", last.extras.getCharSequence(Notification.EXTRA_TITLE).toString())
        assertEquals("Your history text", last.extras.getCharSequence(Notification.EXTRA_TEXT).toString())
        val open = shadowOf(last.contentIntent).savedIntent
        assertEquals(SplashActivity::class.java.name, open.component!!.className)
        // The extras carry the type, the message body (not the title), the value and the save
        // flag.
        assertEquals(listOf("my_history", "Your history text", "7", "1"),
            listOf("extra_type", "extra_msg", "extra_value", "extra_is_save").map { open.getStringExtra(it) })
        // Each notification keeps its own intent, so the first still carries invite.
        assertEquals("invite", shadowOf(notifications.first().contentIntent).savedIntent.getStringExtra("extra_type"))
        assertEquals(listOf("Your history", "Kept", "Old"), pref.getNotification().map { it.title })
        assertEquals("3", pref.getString("KEY_NOTIFICATION_COUNT", "0"))

        // tapping it: Splash -> Main with the extras -> the Wallet tab
        val main = Host.follow(Host.start(SplashActivity::class.java, open).get()).get() as MainActivity
        val host = main.supportFragmentManager.findFragmentById(R.id.navHostFragment)!!.childFragmentManager
        // idleUntil reports whether the condition came true, so the test fails if the Wallet
        // fragment never becomes the nav host's only child.
        assertTrue(Host.idleUntil { host.fragments.singleOrNull() is WalletFragment })

        service.onNewToken("token-42")
        assertEquals("token-42", pref.getDeviceToken())
    }

    @Test
    fun pushMissingAKeyIsDropped() {
        // Every key but value is present, and that one gap keeps both the notifications and the
        // store empty.
        push("title" to "No value", "message" to "m", "type" to "invite", "is_save" to "1")
        assertEquals(0, notifications.size)
        assertEquals(0, pref.getNotification().size)
    }
}
