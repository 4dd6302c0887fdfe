/*
 * Robolectric tests for the survey list in MainActivity. They cover the question and app survey
 * tabs, the rule that surveys are taken in order, the empty state when none is left, and a video
 * survey whose questions open only after the video ends. Each test signs in, and some first mark
 * surveys done on Host.api's user before MainActivity loads the list.
 */
package com.talrora.leaderboard.ui.home.survey

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.talrora.leaderboard.R
import com.talrora.leaderboard.stubs.Host
import com.talrora.leaderboard.ui.main.MainActivity
import com.talrora.leaderboard.ui.survey.SurveyActivity
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "h1200dp")
class SurveyFragmentTest {
    private val email = "asha@example.com"
    @Before fun boot() { Host.boot(); Host.signIn(email) }

    /**
     * Waits until at least one survey row is attached before any row is read by index.
     */
    private fun main(): MainActivity = Host.start(MainActivity::class.java).get().also { m ->
        Host.idleUntil { m.findViewById<RecyclerView>(R.id.rvSurvey).childCount > 0 }
    }

    private fun MainActivity.row(i: Int): View = findViewById<RecyclerView>(R.id.rvSurvey).getChildAt(i)
    private fun message() = ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tvMessage).text.toString()

    @Test
    fun listsBothKindsAndStartsTheFirstSurvey() {
        val main = main()
        assertEquals(listOf("Mobile habits", "Tell us how you use your phone", "Watch and answer", "Watch the trailer, then answer",
            "Shopping", "How do you shop online?"), Host.texts(main.findViewById(R.id.rvSurvey)))
        main.findViewById<TextView>(R.id.tvAppSurvey).performClick()
        val apps = main.findViewById<RecyclerView>(R.id.rvAppSurvey)
        Host.idleUntil { apps.childCount == 2 }
        assertEquals(listOf("Quiz Master", "Word Hunt"), Host.texts(apps))
        main.findViewById<TextView>(R.id.tvQASurvey).performClick()
        main.row(0).performClick()
        val next = shadowOf(main).nextStartedActivity
        assertEquals(SurveyActivity::class.java.name, next.component!!.className)
        // The first row opens SurveyActivity with survey id "1" passed as a string extra.
        assertEquals("1", next.getStringExtra("KEY_SURVEY_ID"))
    }

    @Test
    fun secondSurveyIsRefused() {
        val main = main()
        main.row(1).performClick()
        assertEquals("Please complete surveys in order", message())
        // The refusal starts no activity at all.
        assertEquals(null, shadowOf(main).nextStartedActivity)
    }

    @Test
    fun noSurveyLeftShowsTheEmptyStateButAppSurveysStillList() {
        // All three surveys are marked done before MainActivity starts, so the loaded list is
        // empty.
        Host.api.user(email)!!.doneSurveys += listOf("1", "2", "3")
        val main = Host.start(MainActivity::class.java).get()
        val empty = main.findViewById<TextView>(R.id.tvTitleNoDataFound)
        Host.idleUntil { empty.isShown }
        assertEquals("No survey available", empty.text)
        main.findViewById<TextView>(R.id.tvAppSurvey).performClick()
        assertEquals(false, empty.isShown)
        assertEquals(true, main.findViewById<View>(R.id.rvAppSurvey).isShown)
    }

    @Test
    fun videoSurveyAsksToWatchAndItsEndLeadsToItsQuestions() {
        // With survey 1 done, the video survey becomes the first row, so tapping it is allowed.
        Host.api.user(email)!!.doneSurveys += "1"
        val main = main()
        main.row(0).performClick()
        assertEquals("Watch the full video to continue", message())
        ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tvOk).performClick()
        val video = Host.follow(main).get() as YoutubeActivity
        val submit = video.findViewById<TextView>(R.id.tvSubmit)
        // Submit stays hidden until the player reports the end of the video. After that the screen
        // shows only the end text and Submit.
        assertEquals(View.GONE, submit.visibility)
        Host.idleUntil { submit.isShown }
        assertEquals(listOf("Ended dQw4w9WgXcQ", "Submit"), Host.texts(video.window.decorView))
        submit.performClick()
        // Submit leads to the next activity, whose first question loads after a delay, hence the
        // wait on its text.
        val survey = Host.follow(video).get()
        val question = survey.findViewById<TextView>(R.id.tvQuestion)
        Host.idleUntil { question.text.isNotEmpty() }
        assertEquals("Did you like the video?", question.text)
    }
}
