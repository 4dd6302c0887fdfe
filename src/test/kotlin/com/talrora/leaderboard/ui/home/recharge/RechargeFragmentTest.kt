/*
 * Robolectric tests for the four pages of the Recharge tab in MainActivity. The pages are an
 * operator recharge with a picked plan, a mobile recharge with a promo code, and two withdrawals:
 * one to a mobile number and one to an email. Helpers open a page by its tab position, wait for
 * RecyclerView rows and dialogs, and run a started-for-result activity before handing its result
 * back. Tests sign in with a points balance, then check the message, the points left on Host.api
 * and in preferences, and the stored records. The figures work out to 1000 points per rupee.
 */
package com.talrora.leaderboard.ui.home.recharge

import android.app.Activity
import android.app.Dialog
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.google.android.material.tabs.TabLayout
import com.talrora.leaderboard.R
import com.talrora.leaderboard.stubs.Host
import com.talrora.leaderboard.ui.OrderSummaryActivity
import com.talrora.leaderboard.ui.main.MainActivity
import com.talrora.leaderboard.ui.plans.SeePlansActivity
import com.talrora.leaderboard.ui.promocode.PromoCodeActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(AndroidJUnit4::class)
class RechargeFragmentTest {
    private val email = "ravi@example.com"
    private lateinit var main: MainActivity

    @Before fun boot() { Host.boot() }

    /** MainActivity, Recharge tab tapped, then the tab of page [pos]: the page's view once it is resumed. */
    private fun page(pos: Int): View {
        main = Host.start(MainActivity::class.java).get()
        main.findViewById<View>(R.id.ivRecharge).performClick()
        check(Host.idleUntil { (main.findViewById<TabLayout>(R.id.tabLayout)?.getTabAt(pos)?.customView) != null })
        main.findViewById<TabLayout>(R.id.tabLayout).getTabAt(pos)!!.view.performClick()
        // The nav host's first child fragment is the recharge screen. Its pager pages are found by
        // the tag FragmentPagerAdapter gives them, android:switcher:<pager id>:<position>.
        val recharge = main.supportFragmentManager.findFragmentById(R.id.navHostFragment)!!.childFragmentManager.fragments[0]
        val page = recharge.childFragmentManager.findFragmentByTag("android:switcher:${R.id.vpRecharge}:$pos")!!
        // check throws if the page never resumes within the wait, so a tab that fails to load
        // stops the test here rather than at a missing view.
        check(Host.idleUntil { page.isResumed })
        return page.requireView()
    }

    private fun row(rv: RecyclerView, pos: Int): View {
        check(Host.idleUntil { rv.findViewHolderForAdapterPosition(pos) != null })
        return rv.findViewHolderForAdapterPosition(pos)!!.itemView
    }

    private fun dialog(): Dialog {
        check(Host.idleUntil { ShadowDialog.getLatestDialog()?.run { isShowing && findViewById<View>(R.id.tvMessage) != null } == true })
        return ShadowDialog.getLatestDialog()
    }

    /**
     * The dialog is dismissed before its text is read. The next dialog() call wants a showing
     * dialog, so it then waits for a new one instead of returning this one.
     */
    private fun message() = dialog().run { dismiss(); findViewById<TextView>(R.id.tvMessage).text.toString() }

    /** The activity [main] started for a result: [act] on it, then its result handed back. */
    private fun <T : Activity> forResult(type: Class<T>, act: (T) -> Unit) {
        val req = shadowOf(main).nextStartedActivityForResult
        // Other queued activities are dropped, so later reads of the queue only see what comes
        // after this result.
        shadowOf(main).clearNextStartedActivities()
        val a = Host.start(type, req.intent).get()
        act(a)
        // Waits until the activity finishes, after which its result code and intent are final.
        check(Host.idleUntil { a.isFinishing })
        shadowOf(main).receiveResult(req.intent, shadowOf(a).resultCode, shadowOf(a).resultIntent)
    }

    private fun View.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)
    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun dthRechargeWithPickedOperatorAndPlanDeductsPoints() {
        Host.signIn(email, 100_000)
        val v = page(1)
        row(v.findViewById(R.id.rvOperator), 1).performClick()
        assertEquals("Dish TV", v.text(R.id.tvName))
        v.findViewById<View>(R.id.tvSeePlans).performClick()
        forResult(SeePlansActivity::class.java) { row(it.findViewById(R.id.rvPlans), 0).performClick() }
        // Picking the first plan fills the amount field with 60 through SeePlansActivity's result.
        assertEquals("60", v.text(R.id.etRechargeAmount))
        v.type(R.id.etUserId, "1234567890")
        v.findViewById<View>(R.id.tvProceed).performClick()
        assertEquals("DTH recharge of Rs. 60 for 1234567890 (Dish TV) successful", message())
        // The recharge is 60 rupees at 1000 points each, so 100,000 − 60,000 = 40,000 points, both
        // on the server and in preferences.
        assertEquals(40_000L, Host.api.points(email))
        assertEquals("4", Host.api.records("mobileRecharge").single().fields["provider_id"])
        assertEquals(40_000, Host.app.appPreferencesHelper.userRewardPoint)
        // Both fields are cleared after a successful recharge.
        assertEquals("" to "", v.text(R.id.etUserId) to v.text(R.id.etRechargeAmount))
    }

    @Test
    fun dthBelowMinimumOrAboveThePointsIsRefused() {
        Host.signIn(email, 10_000)
        val v = page(1)
        v.type(R.id.etUserId, "1234567890")
        // A lone "." is not a number, so it is refused as if no amount had been entered.
        v.type(R.id.etRechargeAmount, ".")
        v.findViewById<View>(R.id.tvProceed).performClick()
        assertEquals("Please enter recharge amount", message())
        v.type(R.id.etRechargeAmount, "5")
        v.findViewById<View>(R.id.tvProceed).performClick()
        assertEquals("Minimum amount is ₹10", message())
        v.type(R.id.etRechargeAmount, "20")
        v.findViewById<View>(R.id.tvProceed).performClick()
        // Rs. 20 needs 20,000 points but only 10,000 are held, and the balance stays unchanged.
        assertEquals("Not enough points: Rs. 20 needs 20000 points, you have 10000", message())
        assertEquals(10_000L, Host.api.points(email))
    }

    @Test
    fun mobileRechargeWithPromoCodeReachesOrderSummary() {
        Host.signIn(email, 100_000)
        val v = page(0)
        v.type(R.id.etMobile, "9876543210")
        v.type(R.id.etRechargeAmount, ".")
        v.findViewById<View>(R.id.tvProceed).performClick()
        assertEquals("Please enter recharge amount", message())
        v.type(R.id.etRechargeAmount, "100")
        v.findViewById<View>(R.id.tvPromoCode).performClick()
        forResult(PromoCodeActivity::class.java) {
            // Row 1 of the promo list is the FLAT20 code. Applying it shows a confirmation whose
            // OK closes PromoCodeActivity with the code as its result.
            row(it.findViewById(R.id.rvPromoCode), 1).findViewById<View>(R.id.tvApply).performClick()
            val d = dialog()
            assertEquals("Promo code FLAT20 applied: you save Rs. 20", d.findViewById<TextView>(R.id.tvMessage).text.toString())
            d.findViewById<View>(R.id.tvOk).performClick()
        }
        assertEquals("FLAT20", v.text(R.id.tvPromoCode))
        v.findViewById<View>(R.id.tvProceed).performClick()
        // Host.follow returns the activity main started next. The order summary quotes the
        // transaction id stored with the recharge record.
        val summary = Host.follow(main).get() as OrderSummaryActivity
        val txn = Host.api.records("mobileRecharge").single().fields["transaction_id"]
        assertEquals("Transaction $txn completed successfully", summary.findViewById<TextView>(R.id.tvSuccessfully).text.toString())
        // The promo lowers Rs. 100 to Rs. 80, so 80,000 points are taken: 100,000 − 80,000 =
        // 20,000.
        assertEquals(20_000L, Host.api.points(email))
        summary.findViewById<View>(R.id.tvOk).performClick()
        assertTrue(Host.follow(summary).get() is MainActivity)
    }

    @Test
    fun promoCodeEmptyOrUnknownIsNotApplied() {
        Host.signIn(email, 100_000)
        page(0).findViewById<View>(R.id.tvPromoCode).performClick()
        // PromoCodeActivity is started directly from the pending request, without forResult,
        // because it must stay open after both refusals.
        val promo = Host.start(PromoCodeActivity::class.java, shadowOf(main).nextStartedActivityForResult.intent).get()
        promo.findViewById<View>(R.id.tvApplyPromoCode).performClick()
        assertEquals("Please enter promo code", message())
        promo.findViewById<EditText>(R.id.etPromoCode).setText("BOGUS")
        promo.findViewById<View>(R.id.tvApplyPromoCode).performClick()
        assertEquals("Invalid promo code", message())
        assertTrue(!promo.isFinishing)
    }

    @Test
    fun payTmWithdrawalDeductsPointsAndPrefillsTheNumberNextTime() {
        Host.signIn(email, 50_000)
        var v = page(2)
        v.type(R.id.etRechargeAmount, ".")
        v.findViewById<View>(R.id.tvProceed).performClick()
        assertEquals("Please enter amount", message())
        v.type(R.id.etRechargeAmount, "20")
        // The payout is shown as soon as an amount is typed: Rs. 20 less 3% is Rs. 19.40.
        assertEquals("You will receive ₹19.40 after processing", v.text(R.id.tvProcessingAmount))
        v.type(R.id.etMobile, "9876543210")
        v.findViewById<View>(R.id.tvProceed).performClick()
        assertEquals("PayTM withdrawal of Rs. 20 requested: Rs. 19.40 will be sent to 9876543210", message())
        // Rs. 20 is 20,000 points, which leaves 30,000 of the 50,000.
        assertEquals(30_000L, Host.api.points(email))
        assertEquals(30_000, Host.app.appPreferencesHelper.userRewardPoint)
        assertEquals("", v.text(R.id.etRechargeAmount))
        // A fresh MainActivity and page show the mobile number filled in from the last withdrawal.
        // idleUntil's result is asserted because the prefill may arrive after the page resumes.
        v = page(2)
        assertTrue(Host.idleUntil { v.text(R.id.etMobile) == "9876543210" })
    }

    @Test
    fun payPalValidatesEmailAndBalanceThenWithdraws() {
        Host.signIn(email, 50_000)
        val v = page(3)
        // The checks run in order: amount, then email, then balance. With a bad amount the valid
        // email is never judged.
        v.type(R.id.etRechargeAmount, ".")
        v.type(R.id.etEmail, "asha@example.com")
        v.findViewById<View>(R.id.tvProceed).performClick()
        assertEquals("Please enter amount", message())
        v.type(R.id.etRechargeAmount, "100")
        v.type(R.id.etEmail, "asha@")
        v.findViewById<View>(R.id.tvProceed).performClick()
        assertEquals("Please enter a valid email", message())
        v.type(R.id.etEmail, "asha@example.com")
        v.findViewById<View>(R.id.tvProceed).performClick()
        // Rs. 100 needs 100,000 points against the 50,000 held, and no withdrawal record is made.
        assertEquals("You do not have enough points", message())
        assertTrue(Host.api.records("withdrawalRequest").isEmpty())
        v.type(R.id.etRechargeAmount, "10")
        v.findViewById<View>(R.id.tvProceed).performClick()
        // Rs. 10 less 3% is Rs. 9.70, and taking 10,000 points leaves 40,000.
        assertEquals("PayPal withdrawal of Rs. 10 requested: Rs. 9.70 will be sent to asha@example.com", message())
        assertEquals(40_000L, Host.api.points(email))
        assertEquals("asha@example.com", Host.api.user(email)!!.lastEmail)
    }
}
