/*
 * Exercises MainActivity against Host.api with a signed-in user. It covers banner paging, the
 * bottom bar's tab switching and back handling, and the routing of extra_type/extra_value extras.
 * It also covers an overflow menu entry, logout, the sign-out after a 401 on an unknown token, and
 * a 422 whose field message is shown in a dialog. Each test starts from Host.boot() and signs in
 * before the activity is created. The helpers press menu entries by title and drain the activities
 * started so far, so the sign-out checks look at the intents rather than at the next screen.
 */
package com.talrora.leaderboard.ui.main

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.view.menu.MenuItemImpl
import androidx.navigation.Navigation
import androidx.test.ext.junit.runners.AndroidJUnit4
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.talrora.leaderboard.R
import com.talrora.leaderboard.data.network.model.MoreApps
import com.talrora.leaderboard.stubs.Host
import com.talrora.leaderboard.ui.appsurvey.AppSurveyActivity
import com.talrora.leaderboard.ui.faq.FAQActivity
import com.talrora.leaderboard.ui.home.recharge.paytm.PayTmFragment
import com.talrora.leaderboard.ui.login.LoginActivity
import com.talrora.leaderboard.ui.splash.SplashActivity
import me.relex.circleindicator.CircleIndicator
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(AndroidJUnit4::class)
class MainActivityTest {
    private val email = "asha@example.com"
    @Before fun boot() { Host.boot() }

    private fun main(): MainActivity = Host.start(MainActivity::class.java).get()
    private fun dialogText() = ShadowDialog.getLatestDialog().findViewById<TextView?>(R.id.tvMessage)?.text.toString()
    /**
     * Returns the resource id the ImageView's current drawable was built from, which is how the
     * tests tell selected bottom-bar icons from unselected ones.
     */
    private fun icon(main: MainActivity, id: Int) = shadowOf(main.findViewById<ImageView>(id).drawable).createdFromResId

    /** Opens the overflow menu and taps the entry titled [title], as a user would. */
    private fun menu(main: MainActivity, title: String) {
        main.findViewById<View>(R.id.ivMore).performClick()
        // The popup's content is either the menu's ListView itself or a container holding it as
        // its first child; both shapes are accepted.
        val root = shadowOf(Host.app).latestPopupWindow.contentView
        val list = root as? ListView ?: (root as ViewGroup).getChildAt(0) as ListView
        // first() throws when no entry has that title, so a renamed or missing entry fails at the
        // lookup.
        val pos = (0 until list.adapter.count).first { (list.adapter.getItem(it) as MenuItemImpl).title == title }
        // No row view is passed; only the position picks the entry.
        list.performItemClick(null, pos, 0)
    }

    private fun started(main: MainActivity): List<Intent> {
        // The condition is never true, so this only returns once its 1_000 limit has passed,
        // letting pending work start its activities; generateSequence then drains the queue in
        // order and stops at the first null.
        Host.idleUntil(1_000) { false }
        return generateSequence { shadowOf(main).nextStartedActivity }.toList()
    }

    @Test
    fun bannersLoadAndTheBottomBarSwitchesTabs() {
        Host.signIn(email)
        val main = main()
        val pager = main.findViewById<ViewPager>(R.id.viewPagerBanner)
        // The banners arrive asynchronously; the pager's adapter reaches two pages once they load,
        // and the indicator is expected to draw one child per page.
        assertTrue(Host.idleUntil { pager.adapter?.count == 2 })
        assertEquals(2, main.findViewById<CircleIndicator>(R.id.indicator).childCount)
        // Drops intents started while loading, so the next check sees only the one the banner
        // click starts.
        shadowOf(main).clearNextStartedActivities()
        pager.findViewWithTag<View>(0).performClick()   // type "0": opens its link
        // The banner opens its link as an intent whose data is that URL.
        assertEquals("https://partners.example/offers", shadowOf(main).nextStartedActivity.dataString)

        // Tab state is checked through the NavController of navHostFragment rather than through
        // fragment instances.
        val nav = Navigation.findNavController(main, R.id.navHostFragment)
        main.findViewById<View>(R.id.ivWallet).performClick()
        assertEquals(R.id.walletFragment, nav.currentDestination!!.id)
        // Selecting a tab swaps the icons: the chosen tab gets its _select drawable and the others
        // show _unselect.
        assertEquals(listOf(R.drawable.wallet_select, R.drawable.survey_unselect), listOf(icon(main, R.id.ivWallet), icon(main, R.id.ivSurvey)))
        main.findViewById<View>(R.id.ivProfile).performClick()
        assertEquals(R.id.profileFragment, nav.currentDestination!!.id)
        assertEquals(R.drawable.wallet_unselect, icon(main, R.id.ivWallet))
        main.onBackPressed()   // back on another tab returns to Survey
        assertEquals(R.id.surveyFragment, nav.currentDestination!!.id)
        assertEquals(listOf(R.drawable.survey_select, R.drawable.profile_unselect), listOf(icon(main, R.id.ivSurvey), icon(main, R.id.ivProfile)))
        assertFalse(main.isFinishing)
        main.onBackPressed()   // back on Survey leaves
        assertTrue(main.isFinishing)
    }

    @Test
    fun pushExtrasRouteToTheirScreens() {
        Host.signIn(email)
        // Starts a new MainActivity whose intent carries extra_type, extra_value and an empty
        // extra_msg.
        fun open(type: String, value: String = "") = Host.start(MainActivity::class.java, Intent(Host.app, MainActivity::class.java)
            .putExtra("extra_type", type).putExtra("extra_value", value).putExtra("extra_msg", "")).get()
        val main = open("bonus_score", "2")   // opens that app survey once the list has loaded
        var next: Intent? = null
        // Polls until a started intent targets AppSurveyActivity and keeps the last polled intent
        // in next; any intents to other screens that come first are consumed and skipped.
        assertTrue(Host.idleUntil { next = shadowOf(main).nextStartedActivity; next?.component?.className == AppSurveyActivity::class.java.name })
        // The value "2" picked the app survey whose MoreApps id is 2, passed on as the
        // serializable data_more_app.
        assertEquals(2, (next!!.getSerializableExtra("data_more_app") as MoreApps).id)
        // my_history opens the activity on the wallet tab, with its icon selected.
        val wallet = open("my_history")
        assertEquals(R.id.walletFragment, Navigation.findNavController(wallet, R.id.navHostFragment).currentDestination!!.id)
        assertEquals(R.drawable.wallet_select, icon(wallet, R.id.ivWallet))
    }

    @Test
    fun menuEntryOpensItsScreen() {
        Host.signIn(email)
        val main = main()
        // Drops the intents started during creation, so the check reads the one the FAQ entry
        // starts.
        shadowOf(main).clearNextStartedActivities()
        menu(main, main.getString(R.string.faq))
        assertEquals(FAQActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
    }

    /**
     * Checks shared by both sign-out paths: the login flag, user token and points are cleared, the
     * two stored tokens survive, and SplashActivity has been started.
     */
    private fun assertSignedOutKeepingTokens(started: List<Intent>) {
        val pref = Host.app.appPreferencesHelper
        assertFalse(pref.isLogin)
        assertTrue(pref.userData.token.isNullOrEmpty())
        assertEquals(0, pref.userRewardPoint)
        // Compares both kept tokens in one assertion, against the values each test stores before
        // the activity starts.
        assertEquals("fcm-token" to "kept-token", pref.getDeviceToken() to pref.getToken())
        assertTrue(started.any { it.component!!.className == SplashActivity::class.java.name })
    }

    @Test
    fun logoutWipesThePrefsAndLeadsToLogin() {
        // A non-zero balance makes the later check that userRewardPoint is back to 0 meaningful.
        Host.signIn(email, points = 7000)
        Host.app.appPreferencesHelper.run { setDeviceToken("fcm-token"); setToken("kept-token") }
        val main = main()
        // Waiting for the banners lets the first load finish, so the drained intents are only the
        // ones logout starts.
        assertTrue(Host.idleUntil { main.findViewById<ViewPager>(R.id.viewPagerBanner).adapter != null })
        shadowOf(main).clearNextStartedActivities()
        menu(main, main.getString(R.string.logout))
        assertEquals(main.getString(R.string.logout_confirm), dialogText())
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tvOk).performClick()
        val started = started(main)
        assertSignedOutKeepingTokens(started)
        // single() requires that logout started exactly one activity; replaying that intent into
        // SplashActivity shows a signed-out user then reaches LoginActivity.
        val splash = Host.start(SplashActivity::class.java, started.single()).get()
        assertTrue(Host.follow(splash).get() is LoginActivity)
    }

    @Test
    fun unknownTokenAnswered401LeadsToLogin() {
        Host.signIn(email)
        Host.app.appPreferencesHelper.run { setDeviceToken("fcm-token"); setToken("kept-token") }
        Host.api.user(email)!!.token = "issued-after-this-device"   // the server no longer knows the app's token
        // Authenticated calls now get a 401, because the server's userOf finds no user holding the
        // app's token.
        val main = main()
        val started = started(main)
        assertSignedOutKeepingTokens(started)
        // Unlike logout, this path also starts LoginActivity, besides the splash.
        assertTrue(started.any { it.component!!.className == LoginActivity::class.java.name })
        // Confirms the banner endpoint was actually requested, so the sign-out followed a real
        // server answer.
        assertTrue(Host.api.calls.contains("GET /API/applicationBanner"))
    }

    @Test
    fun fieldMessagesOfA422AreShown() {
        // The balance is checked again at the end to show the refused request spent nothing.
        Host.signIn(email, points = 5000)
        val main = main()
        main.findViewById<View>(R.id.ivRecharge).performClick()
        // The recharge screen's tabs appear once its fragment has loaded; four are expected, and
        // the third holds the PayTM form.
        assertTrue(Host.idleUntil { main.findViewById<TabLayout?>(R.id.tabLayout)?.tabCount == 4 })
        main.findViewById<TabLayout>(R.id.tabLayout).getTabAt(2)!!.select()
        // The form sits two fragment levels below the activity: the nav host's first child
        // fragment holds the PayTmFragment.
        val payTm = main.supportFragmentManager.primaryNavigationFragment!!.childFragmentManager.fragments.first()
            .childFragmentManager.fragments.filterIsInstance<PayTmFragment>().single().requireView()
        payTm.findViewById<EditText>(R.id.etRechargeAmount).setText("2")
        // A five-digit number fails the server's mobile-number check, so the server answers 422
        // with a message for that field.
        payTm.findViewById<EditText>(R.id.etMobile).setText("98765")
        payTm.findViewById<View>(R.id.tvProceed).performClick()
        // The dialog shows each field message of the 422 body behind a dash.
        assertTrue(Host.idleUntil { dialogText() == "- Please enter a valid mobile number" })
        assertEquals(5000L, Host.api.points(email))
    }
}
