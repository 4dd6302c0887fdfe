/*
 * Robolectric test that the share sheet from ReferEarnActivity carries a referral link whose
 * Branch data holds the signed-in user's refer code.
 */
package com.talrora.leaderboard.ui.invite

import android.content.Intent
import android.view.View
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.talrora.leaderboard.R
import com.talrora.leaderboard.stubs.Host
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

@RunWith(AndroidJUnit4::class)
class ReferEarnActivityTest {
    @Before fun boot() { Host.boot() }

    @Test
    fun referralLinkInShareSheetCarriesTheUsersCode() {
        Host.signIn("asha@example.com")
        val a = Host.start(ReferEarnActivity::class.java).get()
        a.findViewById<View>(R.id.tvReferEarn).performClick()
        var sheet: Intent? = null
        // The chooser does not appear at once, so the started-activity queue is polled until it
        // does.
        Host.idleUntil { sheet = shadowOf(a).nextStartedActivity; sheet != null }
        assertEquals(Intent.ACTION_CHOOSER, sheet!!.action)
        val text = sheet!!.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT)!!
        assertTrue(text.startsWith("You are invited to earn"))
        val link = text.substringAfter("Referral Link:\n")
        // The link is resolved through Host.branch, and its JSON must carry the user's code under
        // the Referral key.
        assertEquals(Host.api.user("asha@example.com")!!.referCode, JSONObject(Host.branch.linkData(link)!!).getString("Referral"))
    }
}
