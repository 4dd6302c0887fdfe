/*
 * Answers a three-question survey reached from the home list and checks the result end to end. A
 * single-choice question must be answered before moving on, and a multiple-choice question sends
 * its chosen answer ids joined by commas. A free-text question ends the survey. The answers JSON
 * the server stored is checked, along with the 500 points credited and the wallet entry, and the
 * finished survey must leave the home list.
 */
package com.talrora.leaderboard.ui.survey

import android.view.View
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RadioGroup
import android.widget.TextView
import androidx.core.view.children
import androidx.recyclerview.widget.RecyclerView
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.talrora.leaderboard.R
import com.talrora.leaderboard.stubs.Host
import com.talrora.leaderboard.ui.main.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "h1200dp")
class SurveyActivityTest {
    private val email = "ravi@example.com"
    /**
     * Starting at 1000 points, the 500-point reward brings the balance to 1500.
     */
    @Before fun boot() { Host.boot(); Host.signIn(email, 1000) }

    /**
     * Returns the first row of the survey list once at least one row is bound.
     */
    private fun firstRow(main: MainActivity): View {
        val list = main.findViewById<RecyclerView>(R.id.rvSurvey)
        Host.idleUntil { list.childCount > 0 }
        return list.getChildAt(0)
    }

    /**
     * Options sit either in a RadioGroup that is the container's first child or directly in the
     * container; each child is cast to CompoundButton in both cases.
     */
    private fun SurveyActivity.options(): List<CompoundButton> = findViewById<LinearLayout>(R.id.llSurveyQuestions)
        .let { ll -> (ll.getChildAt(0) as? RadioGroup ?: ll).children.map { it as CompoundButton }.toList() }

    @Test
    fun wholeSurveyIsAnsweredAndItsPointsCredited() {
        val main = Host.start(MainActivity::class.java).get()
        firstRow(main).performClick()
        val survey = Host.follow(main).get() as SurveyActivity
        val submit = survey.findViewById<TextView>(R.id.tvSubmit)
        Host.idleUntil { submit.isShown }
        // Expects the counter 1/3 followed by the first question's texts in view order.
        assertEquals(listOf("1/3", "Which network do you use?", "Airtel", "Jio", "Vodafone Idea"),
            Host.texts(survey.findViewById(R.id.clMain)).let { listOf(survey.findViewById<TextView>(R.id.tvTotalSurvey).text.toString()) + it })
        submit.performClick()
        // Submitting with nothing chosen is refused in the app with a dialog, which is dismissed
        // to go on.
        assertEquals("Please select an option", ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tvMessage).text)
        ShadowDialog.getLatestDialog().dismiss()
        survey.options()[1].performClick()
        submit.performClick()
        assertEquals("What do you use your phone for?", survey.findViewById<TextView>(R.id.tvQuestion).text)
        // Options 0 and 2 of the second question are both checked; the stored answer_id lists them
        // as "4,6".
        survey.options()[0].performClick()
        survey.options()[2].performClick()
        submit.performClick()
        // On the last question the button reads Submit.
        assertEquals("Submit", submit.text)
        survey.findViewById<EditText>(R.id.etAnswer).setText("Maps")
        submit.performClick()

        val thanks = Host.follow(survey).get()
        // The thanks screen shows the survey's 500-point reward, and the balance moves from 1000
        // to 1500.
        assertEquals("500", thanks.findViewById<TextView>(R.id.tvPoints).text)
        assertEquals(1500L, Host.api.points(email))
        assertEquals("Survey completed: Mobile habits", Host.api.history(email)[0].message)
        assertEquals("""[{"question_id":"1","answer_id":"2"},{"question_id":"2","answer_id":"4,6"},{"question_id":"3","answer_id":"Maps"}]""",
            Host.api.records("submitSurvey").single().fields["answers"])
        thanks.findViewById<View>(R.id.tvOk).performClick()
        val home = Host.follow(thanks).get() as MainActivity
        // The completed survey is gone, so the first row now shows another entry.
        assertEquals(listOf("Watch and answer", "Watch the trailer, then answer"), Host.texts(firstRow(home)))
    }
}
