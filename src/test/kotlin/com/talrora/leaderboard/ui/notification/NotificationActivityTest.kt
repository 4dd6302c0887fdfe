/*
 * Checks NotificationActivity, which lists the notifications stored in the app preferences. With
 * none stored it shows the empty-state view and hides the list. With some stored it lists their
 * titles and messages, and a tap routes by the type string. daily_reward starts
 * DailyRewardsActivity, my_profile opens MainActivity on the profile, and nt_admin_message leads
 * to a dialog that shows the message text.
 */
package com.talrora.leaderboard.ui.notification

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.talrora.leaderboard.R
import com.talrora.leaderboard.data.network.model.NotificationData
import com.talrora.leaderboard.stubs.Host
import com.talrora.leaderboard.ui.dailyrewards.DailyRewardsActivity
import com.talrora.leaderboard.ui.main.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(AndroidJUnit4::class)
class NotificationActivityTest {
    @Before fun boot() { Host.boot(); Host.signIn("asha@example.com") }

    @Test
    fun noNotificationsShowsTheEmptyState() {
        val screen = Host.start(NotificationActivity::class.java).get()
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.clNoDataFound).visibility)
        assertEquals(View.GONE, screen.findViewById<View>(R.id.rvNotification).visibility)
    }

    @Test
    fun storedNotificationsAreListedAndATapRoutesByType() {
        // The notifications are written into the preferences before the screen starts; the last
        // argument is empty for all three.
        Host.app.appPreferencesHelper.setNotification(arrayListOf(
            NotificationData("Winners", "See today's winners", "daily_reward", ""),
            NotificationData("Your profile", "Complete it", "my_profile", ""),
            NotificationData("Maintenance", "Back at 6 am", "nt_admin_message", "")))
        val screen = Host.start(NotificationActivity::class.java).get()
        val list = screen.findViewById<RecyclerView>(R.id.rvNotification)
        // Waits for the three rows to be bound; the result is not asserted, so the text check
        // below fails instead if they never appear.
        Host.idleUntil { list.childCount >= 3 }
        assertTrue(Host.texts(list).containsAll(listOf("Winners", "See today's winners", "Your profile", "Complete it")))

        // Rows are taken by child index, which matches list order only while every row is on
        // screen.
        fun tap(i: Int) = list.getChildAt(i).findViewById<View>(R.id.clNotification).performClick()
        tap(0)
        assertEquals(DailyRewardsActivity::class.java.name, shadowOf(screen).nextStartedActivity.component!!.className)
        tap(1)
        // The profile entry opens MainActivity and passes the type on as extra_type.
        val main = Host.follow(screen).get()
        assertTrue(main is MainActivity)
        assertEquals("my_profile", main.intent.getStringExtra("extra_type"))
        // tvDOB exists only once the profile content is shown, so finding it proves the type was
        // routed there.
        Host.idleUntil { main.findViewById<View>(R.id.tvDOB) != null }
        assertTrue(main.findViewById<View>(R.id.tvDOB) != null)
        tap(2)
        // The admin message starts another screen; the test follows it and waits there for the
        // dialog.
        Host.follow(screen)
        Host.idleUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        assertEquals("Back at 6 am", ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tvMessage).text.toString())
    }
}
