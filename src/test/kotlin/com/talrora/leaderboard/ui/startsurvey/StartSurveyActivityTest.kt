/*
 * Checks the start-survey request form. A nine-digit mobile number is refused in the app before
 * any request is sent. A ten-digit one is sent with the country code in front, stored by the
 * server as a requestStartSurvey record and acknowledged on a thank-you screen.
 */
package com.talrora.leaderboard.ui.startsurvey

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.hbb20.CountryCodePicker
import com.talrora.leaderboard.R
import com.talrora.leaderboard.stubs.Host
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.shadows.ShadowDialog

@RunWith(AndroidJUnit4::class)
class StartSurveyActivityTest {
    @Before fun boot() { Host.boot(); Host.signIn("asha@example.com") }

    @Test
    fun nineDigitMobileRefusedThenRequestStoredAndThanked() {
        val a = Host.start(StartSurveyActivity::class.java).get()
        // India's code 91 is what ends up in front of the number: "9876543210" is stored as
        // "919876543210".
        a.findViewById<CountryCodePicker>(R.id.ccp).setCountryForNameCode("in")
        a.findViewById<EditText>(R.id.etTitle).setText("Cricket fans")
        a.findViewById<EditText>(R.id.etDescription).setText("What do fans watch?")
        a.findViewById<EditText>(R.id.etMobile).setText("987654321")
        a.findViewById<View>(R.id.tvProceed).performClick()
        assertEquals("Please enter a valid mobile number", ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tvMessage).text.toString())
        // No stored record shows the refusal came from the app, not from a server 422.
        assertTrue(Host.api.records("requestStartSurvey").isEmpty())

        a.findViewById<EditText>(R.id.etMobile).setText("9876543210")
        a.findViewById<View>(R.id.tvProceed).performClick()
        val thanks = Host.follow(a).get()
        // account is added by the server's record helper from the signed-in user's e-mail; the app
        // sends only title, description and contact.
        assertEquals(mapOf("title" to "Cricket fans", "description" to "What do fans watch?", "contact" to "919876543210", "account" to "asha@example.com"),
            Host.api.records("requestStartSurvey").single().fields)
        // The thank-you text starts with the server's message quoting the title.
        assertTrue(thanks.findViewById<TextView>(R.id.tvText).text.startsWith("Thank you, your survey request \"Cricket fans\" was received"))
    }
}
