/*
 * Drives the login troubleshooting flow under Robolectric. A Google sign-in that fails with status
 * 12500 reveals the troubleshoot link on the login screen, and that link opens
 * TroubleshootActivity. Its report button first refuses an empty message, then asks for
 * confirmation, then posts the report to Host.api and shows the server's thank-you text. Both
 * helpers act on whichever dialog was shown last, so each check must run before the next dialog
 * opens.
 */
package com.talrora.leaderboard.ui.logintrubleshoot

import android.Manifest
import android.app.Activity
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.talrora.leaderboard.R
import com.talrora.leaderboard.stubs.Host
import com.talrora.leaderboard.ui.login.LoginActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(AndroidJUnit4::class)
class TroubleshootActivityTest {
    @Before fun boot() { Host.boot() }

    /**
     * Reads the message of the most recent dialog; the nullable lookup turns a dialog without
     * tvMessage into the text "null", so an equality check fails rather than throws.
     */
    private fun dialogText() = ShadowDialog.getLatestDialog().findViewById<TextView?>(R.id.tvMessage)?.text.toString()
    private fun ok() = ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tvOk).performClick()

    @Test
    fun failedSignInLeadsToAStoredReport() {
        shadowOf(Host.app).grantPermissions(Manifest.permission.READ_PHONE_STATE)
        val login = Host.start(LoginActivity::class.java).get()
        val link = login.findViewById<TextView>(R.id.tvTroubleshoot)
        // The link stays hidden until a sign-in has failed.
        assertEquals(View.GONE, link.visibility)
        login.findViewById<View>(R.id.llLoginWithGoogle).performClick()
        // The Google button starts the sign-in request for a result; answering that same request
        // with the intent from GoogleSignIn.failureResult(12500) hands the activity a failed
        // sign-in with that status.
        val req = shadowOf(login).nextStartedActivityForResult
        shadowOf(login).receiveResult(req.intent, Activity.RESULT_OK, GoogleSignIn.failureResult(12500))
        assertEquals(View.VISIBLE, link.visibility)
        // Empties the started-activity queue, so the next started activity is the one the link
        // opens.
        shadowOf(login).clearNextStartedActivities()
        link.performClick()
        val screen = Host.follow(login).get() as TroubleshootActivity

        // With the message field still empty, the report is refused with a prompt before any
        // request is sent.
        screen.findViewById<TextView>(R.id.tvReportProblem).performClick()
        assertEquals(screen.getString(R.string.enter_report_problem), dialogText())
        ok()
        screen.findViewById<EditText>(R.id.etMsg).setText("The Google login fails every time")
        screen.findViewById<TextView>(R.id.tvReportProblem).performClick()
        assertEquals(screen.getString(R.string.are_you_sure), dialogText())
        ok()
        // The report is sent in the background, so the test waits until the server has stored it
        // and the thank-you dialog is showing; the result is asserted, so a timeout fails here.
        assertTrue(Host.idleUntil { Host.api.records("setReportsIssue").isNotEmpty() && dialogText().startsWith("Thank you") })
        val report = Host.api.records("setReportsIssue").single().fields
        assertEquals("The Google login fails every time", report["msg"])
        // The exception field starts with the status code that made the link appear, which ties
        // the report to the failed sign-in.
        assertTrue(report["exception"]!!.startsWith("12500"))
        // The dialog repeats the server's message, which embeds the id given to the stored record.
        assertEquals("Thank you, your report #${Host.api.records("setReportsIssue").single().id} was received; we will look into it", dialogText())
        ok()
        // Confirming the thank-you dialog closes the troubleshoot screen.
        assertTrue(screen.isFinishing)
    }
}
