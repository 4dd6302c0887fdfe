/*
 * Tests the contact form under Robolectric. The first test checks that name and email start filled
 * from the signed-in account and that the Done key on the description submits the form. It then
 * checks the server record and the thank-you screen. The second test walks through the validation
 * messages in the order the form checks its fields.
 */
package com.talrora.leaderboard.ui.contactus

import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.hbb20.CountryCodePicker
import com.talrora.leaderboard.R
import com.talrora.leaderboard.stubs.Host
import com.talrora.leaderboard.ui.main.MainActivity
import com.talrora.leaderboard.ui.thankyou.ThankYouActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(AndroidJUnit4::class)
class ContactUsActivityTest {
    @Before fun boot() { Host.boot(); Host.signIn("asha@example.com") }

    /**
     * Replaces the text of the EditText with the given id.
     */
    private fun ContactUsActivity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)

    @Test
    fun messageStoredOnServerAndThanked() {
        val a = Host.start(ContactUsActivity::class.java).get()
        // Prefilled from the account signed in by boot.
        assertEquals("asha", a.findViewById<EditText>(R.id.etName).text.toString())
        assertEquals("asha@example.com", a.findViewById<EditText>(R.id.etEmail).text.toString())
        // With India's code, the stored mobile_no gets 91 in front: 9876543210 becomes
        // 919876543210.
        a.findViewById<CountryCodePicker>(R.id.ccp).setCountryForNameCode("in")
        // The edited email is sent as email, while account keeps the sign-in address.
        a.type(R.id.etEmail, "asha.work@example.com")
        a.type(R.id.etMobile, "9876543210")
        a.type(R.id.etDetail, "My points did not arrive")
        // IME Done on the description submits the form without a click on Send.
        a.findViewById<EditText>(R.id.etDetail).onEditorAction(EditorInfo.IME_ACTION_DONE)
        val thanks = Host.follow(a).get() as ThankYouActivity
        val stored = Host.api.records("contactUs").single().fields
        assertEquals(mapOf("name" to "asha", "email" to "asha.work@example.com", "mobile_no" to "919876543210",
            "message" to "My points did not arrive", "account" to "asha@example.com"), stored)
        assertTrue(thanks.findViewById<TextView>(R.id.tvText).text.startsWith("Thank you asha, we received your message"))
        thanks.findViewById<View>(R.id.tvOk).performClick()
        // OK on the thank-you screen returns to MainActivity.
        assertEquals(MainActivity::class.java.name, shadowOf(thanks).nextStartedActivity.component!!.className)
    }

    @Test
    fun fieldsRefusedInOrderWithTheirMessages() {
        val a = Host.start(ContactUsActivity::class.java).get()
        // Both prefilled fields are cleared so the first check, the name, fails.
        listOf(R.id.etName, R.id.etEmail).forEach { a.type(it, "") }
        val steps = listOf<Pair<() -> Unit, String>>(
            {} to "Please enter name", { a.type(R.id.etName, "Asha") } to "Please enter email",
            { a.type(R.id.etEmail, "asha@") } to "Please enter a valid email",
            { a.type(R.id.etEmail, "asha@example.com") } to "Please enter mobile number",
            { a.type(R.id.etMobile, "9876543210") } to "Please enter description")
        // Each step fills one more field and expects the next message, so this list fixes the
        // check order: the invalid asha@ is caught only after the empty-email check.
        steps.forEach { (fill, message) ->
            fill()
            a.findViewById<View>(R.id.tvSendMsg).performClick()
            assertEquals(message, ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tvMessage).text.toString())
        }
        // No step reached the server.
        assertTrue(Host.api.records("contactUs").isEmpty())
    }
}
