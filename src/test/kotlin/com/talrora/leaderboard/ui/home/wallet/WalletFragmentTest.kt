/*
 * Robolectric tests for the Wallet tab and its full history list. They cover the balance in points
 * and rupees, the five newest entries, paging through the whole history, and the empty state whose
 * recharge button offers survey partners. Tests sign in with a balance, add entries on Host.api,
 * and open the tab through wallet(), which waits for the main layout to become visible.
 */
package com.talrora.leaderboard.ui.home.wallet

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.talrora.leaderboard.R
import com.talrora.leaderboard.stubs.Host
import com.talrora.leaderboard.ui.main.MainActivity
import com.talrora.leaderboard.ui.surveypartner.SurveyPartnerActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(AndroidJUnit4::class)
class WalletFragmentTest {
    private val email = "meera@example.com"
    private lateinit var main: MainActivity

    @Before fun boot() { Host.boot() }

    /** MainActivity with the Wallet tab tapped, once the wallet has loaded. */
    private fun wallet(): View {
        main = Host.start(MainActivity::class.java).get()
        main.findViewById<View>(R.id.ivWallet).performClick()
        check(Host.idleUntil { main.findViewById<View>(R.id.clMain)?.visibility == View.VISIBLE })
        return main.findViewById(R.id.clMain)
    }

    /**
     * Waits for the first count rows to be bound, then returns each row's texts, with the title
     * first and the date second.
     */
    private fun rows(rv: RecyclerView, count: Int): List<List<String>> {
        check(Host.idleUntil { (0 until count).all { rv.findViewHolderForAdapterPosition(it) != null } })
        return (0 until count).map { Host.texts(rv.findViewHolderForAdapterPosition(it)!!.itemView) }
    }

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun walletShowsPointsRupeesAndTheLastFiveTransactions() {
        Host.signIn(email, 10_000)
        (1..4).forEach { Host.api.addEntry(email, 100L * it, "Survey $it") }
        Host.api.addEntry(email, -2_000, "PayTM withdrawal", "2020-01-05 10:00:00")
        val v = wallet()
        // The balance is 10,000 + (100 + 200 + 300 + 400) − 2,000 = 9,000 points, shown as ₹ 9.00
        // at 1000 points a rupee.
        assertEquals(listOf("9000", "₹ 9.00", "Note: 1000 points = ₹1"), listOf(v.text(R.id.tvPoints), v.text(R.id.tvWalletAmount), v.text(R.id.tvNote)))
        assertEquals(9_000, Host.app.appPreferencesHelper.userRewardPoint)
        val rv = v.findViewById<RecyclerView>(R.id.rvWallet)
        assertEquals(5, rv.adapter!!.itemCount)
        val rows = rows(rv, 5)
        // The withdrawal was added last with an older timestamp, yet it is expected first, so the
        // list is expected in newest-added order.
        assertEquals(listOf("PayTM withdrawal", "5 Jan 2020"), rows[0])
        assertEquals(listOf("Survey 4", "Survey 3", "Survey 2", "Survey 1"), rows.drop(1).map { it[0] })
        // Entries added without a timestamp are dated the current day.
        assertTrue(rows.drop(1).all { it[1].startsWith("Today, ") })
    }

    @Test
    fun seeAllPagesThroughTheWholeHistory() {
        Host.signIn(email, 1_000)
        (1..24).forEach { Host.api.addEntry(email, 10, "Entry $it") }
        wallet().findViewById<View>(R.id.tvSeeAll).performClick()
        val all = Host.follow(main).get()
        val rv = all.findViewById<RecyclerView>(R.id.rvWallet)
        // Scrolling to the last row after each threshold makes the list ask for its next page. It
        // reaches 10, then 20, then all 25 rows: the 24 entries plus the opening balance from
        // signIn.
        for (n in listOf(10, 20, 25)) {
            check(Host.idleUntil { rv.adapter!!.itemCount >= n }) { "${rv.adapter!!.itemCount} rows, wanted $n" }
            rv.scrollToPosition(rv.adapter!!.itemCount - 1)
        }
        // The predicate never holds, so this waits out the given limit and gives any extra page
        // request the chance to show in the counts below.
        Host.idleUntil(1_000) { false }
        assertEquals(25, rv.adapter!!.itemCount)
        assertEquals("Opening balance", Host.texts(rv.findViewHolderForAdapterPosition(24)!!.itemView)[0])
        // Four history requests are expected: the wallet tab's own load plus three pages of 10, 10
        // and 5.
        assertEquals(4, Host.api.calls.count { it == "GET /API/getWalletHistory" })
    }

    @Test
    fun emptyHistoryShowsTheEmptyStateAndRechargeOffersPartners() {
        Host.signIn(email)
        val v = wallet()
        assertEquals(View.VISIBLE, v.findViewById<View>(R.id.clNoDataFound).visibility)
        // With no history, See all is hidden and the empty state is shown.
        assertEquals(View.GONE, v.findViewById<View>(R.id.tvSeeAll).visibility)
        assertEquals("0", v.text(R.id.tvPoints))
        v.findViewById<View>(R.id.tvRecharge).performClick()
        val d = ShadowDialog.getLatestDialog()
        assertEquals("Visit our survey partners to earn more?", d.findViewById<TextView>(R.id.tvMessage).text.toString())
        d.findViewById<View>(R.id.tvOk).performClick()
        assertEquals(SurveyPartnerActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
    }
}
