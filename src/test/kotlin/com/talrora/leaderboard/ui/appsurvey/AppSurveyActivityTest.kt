/*
 * Tests the app survey screen under Robolectric, reached either from the Survey tab's app list or
 * from a bonus_score push. Installing packages through the shadow package manager decides whether
 * the screen sees an app as installed. Host.api holds the user's server-side state: its reward
 * records, points and history are checked after each reward. The helpers open the started screen
 * from a parcelled copy of its intent, and read then dismiss the message dialog each tap raises.
 * The tests cover the day-one reward, refusal when the app is missing, the day-two reinstall
 * check, and the final suggestion and keyword copy.
 */
package com.talrora.leaderboard.ui.appsurvey

import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.os.Parcel
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.talrora.leaderboard.R
import com.talrora.leaderboard.data.network.model.MoreApps
import com.talrora.leaderboard.stubs.Host
import com.talrora.leaderboard.ui.main.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/**
 * A tall screen, so the RecyclerViews lay out every row and childCount counts all of them.
 */
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "h1200dp")
class AppSurveyActivityTest {
    private val email = "asha@example.com"
    @Before fun boot() { Host.boot(); Host.signIn(email) }

    /**
     * Both PackageInfo and ApplicationInfo name the package, so lookups by package name find it.
     */
    private fun install(pkg: String) = shadowOf(Host.app.packageManager)
        .installPackage(PackageInfo().apply { packageName = pkg; applicationInfo = ApplicationInfo().apply { packageName = pkg } })

    /** The Survey tab's app list, and a tap on row [i]: the started screen gets its extras marshalled, as across processes. */
    private fun appList(main: MainActivity) = main.findViewById<RecyclerView>(R.id.rvAppSurvey).also { list ->
        Host.idleUntil { main.findViewById<RecyclerView>(R.id.rvSurvey).childCount > 0 }
        // Waits for the survey list to fill, then switches to the app list, which shows two apps
        // from Host's data.
        main.findViewById<TextView>(R.id.tvAppSurvey).performClick()
        Host.idleUntil { list.childCount == 2 }
    }

    /**
     * tap starts the launch; the empty default fits a screen the activity opens by itself, as
     * after a push.
     */
    private fun open(from: MainActivity, tap: () -> Unit = {}): AppSurveyActivity {
        tap()
        var next: Intent? = null
        // nextStartedActivity removes the intent it returns and is null until a start happens, so
        // it is polled.
        Host.idleUntil { next = shadowOf(from).nextStartedActivity; next != null }
        // setDataPosition(0) rewinds before reading, so the screen gets fresh copies of the extras
        // rather than the objects the list passed.
        val copy = Parcel.obtain().run { next!!.writeToParcel(this, 0); setDataPosition(0); Intent.CREATOR.createFromParcel(this) }
        return Host.start(AppSurveyActivity::class.java, copy).get()
    }

    /** The drawable resource that image [id] shows. */
    private fun AppSurveyActivity.image(id: Int) = shadowOf(findViewById<ImageView>(id).drawable).createdFromResId

    /**
     * Dismissing matters because the wait checks isShowing, so the next tap cannot match this old
     * dialog.
     */
    private fun AppSurveyActivity.tap(id: Int): String {
        findViewById<View>(id).performClick()
        Host.idleUntil { ShadowDialog.getLatestDialog()?.run { isShowing && findViewById<View>(R.id.tvMessage) != null } == true }
        return ShadowDialog.getLatestDialog().run { dismiss(); findViewById<TextView>(R.id.tvMessage).text.toString() }
    }

    @Test
    fun dayOneFeedbackCreditsTheCouponAndUpdatesTheRow() {
        // Word Hunt is installed, so its day-one task can be completed.
        install("com.example.wordhunt")
        val main = Host.start(MainActivity::class.java).get()
        val list = appList(main)
        val app = open(main) { list.getChildAt(1).performClick() }
        // All texts of the screen, in view order.
        assertEquals(listOf("App Survey", "Word Hunt", "400", "Copy keyword", "150", "250", "Like", "Dislike"), Host.texts(app.window.decorView))
        // With the app installed, the download tap shows the day-one feedback buttons.
        app.findViewById<View>(R.id.ivDownloadApp).performClick()
        assertEquals(true, app.findViewById<View>(R.id.llFirsDayFeedback).isShown)
        // Dislike still earns the coupon and is sent with is_like 0.
        assertEquals("Coupon added", app.tap(R.id.ivDisLikeFirst))
        // The chosen button turns active and the other one inactive.
        assertEquals(listOf(R.drawable.active_unlike_btn, R.drawable.deactive_like_btn), listOf(app.image(R.id.ivDisLikeFirst), app.image(R.id.ivLikeFirst)))
        assertEquals("0", Host.api.records("giveDayWiseReward").single().fields["is_like"])
        assertEquals(true, app.findViewById<View>(R.id.tvCompleted).isShown)
        // The reward is credited on the server, added to the history, and mirrored in local
        // preferences.
        assertEquals(150L, Host.api.points(email))
        assertEquals("Word Hunt: day 1 task", Host.api.history(email)[0].message)
        assertEquals(150, Host.app.appPreferencesHelper.userRewardPoint)
        // After day one, the day-two Like is refused until a later day.
        assertEquals("Come back tomorrow for the second task", app.tap(R.id.ivLike))

        assertEquals(listOf("Quiz Master", "Word Hunt"), Host.texts(list))
        list.getChildAt(1).performClick()
        // Tapping the row again passes the updated progress, application_install_days 1, to the
        // next screen.
        assertEquals(1, (shadowOf(main).nextStartedActivity.getSerializableExtra("data_more_app") as MoreApps).application_install_days)
    }

    @Test
    fun pushOpensTheAppSurveyAndAnAppNotInstalledIsRefused() {
        // A push with extra_type bonus_score and value 2 makes MainActivity open the survey by
        // itself, so open gets no tap.
        val push = Intent(Host.app, MainActivity::class.java).putExtra("extra_type", "bonus_score").putExtra("extra_value", "2").putExtra("extra_msg", "")
        val main = Host.start(MainActivity::class.java, push).get()
        val app = open(main)
        assertEquals("Word Hunt", app.findViewById<TextView>(R.id.tvAppName).text)
        // Word Hunt is not installed in this test, so the download step is refused.
        assertEquals("Install the app first", app.tap(R.id.ivDownloadApp))
        assertEquals(false, app.findViewById<View>(R.id.llFirsDayFeedback).isShown)
        // Save is refused while earlier tasks are open, and no reward call reaches the server.
        assertEquals("Complete the previous task first", app.tap(R.id.ivSave))
        assertEquals(emptyList<String>(), Host.api.records("giveDayWiseReward"))
    }

    @Test
    fun dayTwoAfterADayNeedsTheAppStillInstalled() {
        // Entry 1 records day one done, dated yesterday in epoch days, so day two is due.
        Host.api.user(email)!!.run { appDays[1] = 1; appDates[1] = java.time.LocalDate.now().toEpochDay().toInt() - 1 }
        val main = Host.start(MainActivity::class.java).get()
        val list = appList(main)
        val app = open(main) { list.getChildAt(0).performClick() }
        // Due but not installed: the task is refused, yet the tapped Like still shows as chosen.
        assertEquals("Please reinstall the app to complete this task", app.tap(R.id.ivLike))
        assertEquals(listOf(R.drawable.active_like_btn, R.drawable.deactive_unlike_btn), listOf(app.image(R.id.ivLike), app.image(R.id.ivDisLike)))
        install("com.example.quizmaster")
        // After installing, the same task succeeds, this time with Dislike.
        assertEquals("Coupon added", app.tap(R.id.ivDisLike))
        assertEquals(listOf(R.drawable.deactive_like_btn, R.drawable.active_unlike_btn), listOf(app.image(R.id.ivLike), app.image(R.id.ivDisLike)))
        assertEquals(true, app.findViewById<View>(R.id.tvCompletedSecond).isShown)
        // Points are read from the server after the day-two coupon.
        assertEquals(300L, Host.api.points(email))
    }

    @Test
    fun afterBothTasksTheSuggestionIsCheckedAndTheKeywordCopied() {
        // Both days are done, so the screen opens with the suggestion step available.
        Host.api.user(email)!!.appDays[1] = 2
        val main = Host.start(MainActivity::class.java).get()
        val list = appList(main)
        val app = open(main) { list.getChildAt(0).performClick() }
        assertEquals(listOf(true, true), listOf(R.id.tvCompletedSecond, R.id.ivSave).map { app.findViewById<View>(it).isShown })
        // An empty suggestion is refused before anything is sent.
        assertEquals("Please enter a suggestion", app.tap(R.id.ivSave))
        app.findViewById<EditText>(R.id.etSuggestion).setText("More levels")
        assertEquals("Suggestion sent", app.tap(R.id.ivSave))
        assertEquals("Copied", app.tap(R.id.tvCopyKeyword))
        val clip = (app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!
        // The copied keyword is the one the server gives for Quiz Master.
        assertEquals("quiz master", clip.getItemAt(0).text)
    }
}
