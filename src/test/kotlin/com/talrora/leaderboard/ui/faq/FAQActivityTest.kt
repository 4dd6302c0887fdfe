/*
 * Robolectric test of the FAQ screen's answer text. It finds the single clickable link in the
 * styled text and clicks it, then checks that the confirmation dialog leads on to
 * SurveyPartnerActivity. The test boots Host and signs in first.
 */
package com.talrora.leaderboard.ui.faq

import android.text.Spanned
import android.text.style.ClickableSpan
import android.widget.TextView
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.talrora.leaderboard.R
import com.talrora.leaderboard.stubs.Host
import com.talrora.leaderboard.ui.surveypartner.SurveyPartnerActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(AndroidJUnit4::class)
class FAQActivityTest {
    @Before fun boot() { Host.boot(); Host.signIn("asha@example.com") }

    @Test
    fun partnerLinkAsksThenOpensSurveyPartners() {
        val a = Host.start(FAQActivity::class.java).get()
        val faq = a.findViewById<TextView>(R.id.tvQuesAns)
        assertTrue(faq.text.startsWith("How do I earn points?"))
        val html = faq.text as Spanned
        // single() fails the test if the text holds no link or more than one, so adding another
        // link to the FAQ copy breaks this check.
        val link = html.getSpans(0, html.length, ClickableSpan::class.java).single()
        assertEquals("survey partners", html.subSequence(html.getSpanStart(link), html.getSpanEnd(link)).toString())
        // Calling the span's onClick acts as a tap on the linked words, and the dialog it opens is
        // then read as the newest dialog.
        link.onClick(faq)
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals(a.getString(R.string.title_survey_partners), dialog.findViewById<TextView>(R.id.tvMessage).text.toString())
        dialog.findViewById<TextView>(R.id.tvOk).apply { assertEquals("Continue", text.toString()) }.performClick()
        assertEquals(SurveyPartnerActivity::class.java.name, shadowOf(a).nextStartedActivity.component!!.className)
    }
}
