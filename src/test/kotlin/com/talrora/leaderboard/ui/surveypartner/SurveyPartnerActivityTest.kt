/*
 * Checks the survey-partner list. MainActivity's visit link asks for confirmation, then opens the
 * partner screen, which lists the partner games and labels each one Open or Install depending on
 * whether its package is installed. A package with a launcher activity is registered first, so
 * Quiz Master shows Open and launches it. Ludo Star, not installed, opens its market page.
 */
package com.talrora.leaderboard.ui.surveypartner

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.talrora.leaderboard.R
import com.talrora.leaderboard.stubs.Host
import com.talrora.leaderboard.ui.main.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(AndroidJUnit4::class)
class SurveyPartnerActivityTest {
    @Before fun boot() { Host.boot(); Host.signIn("asha@example.com") }

    @Test
    fun listsPartnerGamesButNotTheAppAndOpensOrInstallsThem() {
        val pkg = "com.example.quizmaster"
        val launcher = ComponentName(pkg, "$pkg.Main")
        // Registers the package and a MAIN/LAUNCHER activity with Robolectric's package manager,
        // so a launcher lookup for that package finds the component.
        shadowOf(Host.app.packageManager).apply {
            installPackage(PackageInfo().apply { packageName = pkg; applicationInfo = ApplicationInfo().apply { packageName = pkg } })
            addActivityIfNotPresent(launcher)
            addIntentFilterForActivity(launcher, IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
        }
        val main = Host.start(MainActivity::class.java).get()
        main.findViewById<TextView>(R.id.tvVisit).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals("Visit our survey partners to earn more?", dialog.findViewById<TextView>(R.id.tvMessage).text)
        dialog.findViewById<TextView>(R.id.tvOk).performClick()
        val partners = Host.follow(main).get()
        val list = partners.findViewById<RecyclerView>(R.id.rvSurveyPartner)
        // Waits for both partner rows to be bound.
        Host.idleUntil { list.childCount == 2 }
        // Row texts come in view order: each game's name, then its button label.
        assertEquals(listOf("Quiz Master", "Open", "Ludo Star", "Install"), Host.texts(list))

        list.getChildAt(0).findViewById<TextView>(R.id.tvInstallOrOpen).performClick()
        // Open starts the installed package's launcher component.
        assertEquals(launcher, shadowOf(partners).nextStartedActivity.component)
        list.getChildAt(1).findViewById<TextView>(R.id.tvInstallOrOpen).performClick()
        // Install opens the market details URL built from the package name.
        assertEquals("market://details?id=com.example.ludostar", shadowOf(partners).nextStartedActivity.dataString)
    }
}
