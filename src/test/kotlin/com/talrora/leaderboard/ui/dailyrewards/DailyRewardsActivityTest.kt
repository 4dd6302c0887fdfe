/*
 * Tests the daily winners screen under Robolectric. With winners, each one becomes a row with the
 * offer title and the winner's name, and the date shows today as dd/MM/yyyy. With none, the list
 * is hidden and the server's message is shown.
 */
package com.talrora.leaderboard.ui.dailyrewards

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.talrora.leaderboard.R
import com.talrora.leaderboard.stubs.Host
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import java.text.SimpleDateFormat
import java.util.Date

@RunWith(AndroidJUnit4::class)
class DailyRewardsActivityTest {
    @Before fun boot() { Host.boot(); Host.signIn("asha@example.com") }

    @Test
    fun todaysWinnersListedWithTheirDate() {
        val a = Host.start(DailyRewardsActivity::class.java).get()
        val list = a.findViewById<LinearLayout>(R.id.llDailyRewards)
        // Host's data has two winners, so the test waits for two rows to load.
        Host.idleUntil { list.childCount == 2 }
        assertEquals(listOf("Most referrals", "Asha Verma", "Share on Facebook", "Ravi Kumar"), Host.texts(list))
        assertEquals(SimpleDateFormat("dd/MM/yyyy").format(Date()), a.findViewById<TextView>(R.id.tvWiningDate).text.toString())
    }

    @Test
    fun noWinnersShowsTheServersMessage() {
        // Empties the winners so the server answers with its no-data message.
        Host.api.clearWinners()
        val a = Host.start(DailyRewardsActivity::class.java).get()
        val none = a.findViewById<TextView>(R.id.tvNoDataFound)
        // The message arrives after loading, so the test waits for the text to fill.
        Host.idleUntil { none.text.isNotEmpty() }
        assertEquals("No winners today", none.text.toString())
        assertEquals(View.GONE, a.findViewById<View>(R.id.llDailyRewards).visibility)
    }
}
