/*
 * Tests the refer and earn screen under Robolectric. The screen lists five offers that expand on
 * tap and share a text and an image to one app. The share helper clicks Share, grants whatever
 * permission the screen asked for and feeds the result back. After that, only apps registered with
 * the shadow package manager can take intents. Tests cover a WhatsApp share with an image from the
 * app's own provider, the not-installed messages, text copy and the winners link. A Facebook share
 * is also tested, with a Facebook package set up with a version provider and a platform activity.
 */
package com.talrora.leaderboard.ui.dailyrewards

import android.content.ClipboardManager
import android.content.ComponentName
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.ProviderInfo
import android.database.MatrixCursor
import android.net.Uri
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.facebook.FacebookSdk
import com.talrora.leaderboard.R
import com.talrora.leaderboard.stubs.Host
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBuild
import org.robolectric.shadows.ShadowContentResolver
import org.robolectric.shadows.ShadowDialog
import org.robolectric.util.ReflectionHelpers
import java.io.File

@RunWith(AndroidJUnit4::class)
class ReferInformationActivityTest {
    @Before fun boot() { Host.boot(); Host.signIn("asha@example.com") }

    private fun open(): ReferInformationActivity {
        val a = Host.start(ReferInformationActivity::class.java).get()
        // Host's data has five offer rows, so the test waits until all are bound.
        Host.idleUntil { a.findViewById<RecyclerView>(R.id.rvReferInfo).childCount == 5 }
        return a
    }

    /** The offer row titled [title], expanded by a tap on its header. */
    private fun row(a: ReferInformationActivity, title: String): View {
        val rv = a.findViewById<RecyclerView>(R.id.rvReferInfo)
        // Matches rows by title text; first throws if no row has it.
        val row = (0 until rv.childCount).map { rv.getChildAt(it) }.first { it.findViewById<TextView>(R.id.tvInfoTitle).text == title }
        // The header tap expands the row so its Share and copy views can be clicked.
        row.findViewById<View>(R.id.clInfo).performClick()
        return row
    }

    /** Taps Share on the offer and allows the permission the app asks for. */
    private fun share(a: ReferInformationActivity, title: String) {
        row(a, title).findViewById<View>(R.id.tvShare).performClick()
        // Reads the request the screen made, so the test grants exactly those permissions with the
        // matching code.
        val asked = shadowOf(a).lastRequestedPermission
        shadowOf(a).run { nextStartedActivity; nextStartedActivityForResult }   // the permission screen
        shadowOf(Host.app).checkActivities(true)   // from here on, only installed apps take intents
        shadowOf(Host.app).grantPermissions(*asked.requestedPermissions)
        // An IntArray of zeros means every entry is PERMISSION_GRANTED (0), so the screen takes
        // the request as granted.
        a.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, IntArray(asked.requestedPermissions.size))
    }

    /**
     * Registers an activity and a DEFAULT-category filter for the action, plus the type when
     * given, so implicit intents resolve to it once checkActivities is on.
     */
    private fun install(app: ComponentName, action: String, type: String? = null) = shadowOf(Host.app.packageManager).run {
        addActivityIfNotPresent(app)
        addIntentFilterForActivity(app, IntentFilter(action).apply { addCategory(Intent.CATEGORY_DEFAULT); type?.let { addDataType(it) } })
    }

    @Test
    fun offerSharedToInstalledWhatsAppWithImageAndText() {
        // Only WhatsApp is set up to accept image sends.
        install(ComponentName("com.whatsapp", "com.whatsapp.ContactPicker"), Intent.ACTION_SEND, "image/*")
        val a = open()
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.ivImgShare).visibility)
        assertTrue(Host.texts(a.window.decorView).containsAll(listOf("Share on Facebook", "Share on WhatsApp", "Most referrals")))
        assertTrue(Host.texts(row(a, "Share on WhatsApp")).contains("Send us to your WhatsApp friends"))
        share(a, "Share on WhatsApp")
        var sent: Intent? = null
        // The share intent starts only after the image is prepared, so it is polled.
        Host.idleUntil { sent = shadowOf(a).nextStartedActivity; sent != null }
        assertEquals("com.whatsapp", sent!!.`package`)
        assertEquals("Earn points every day", sent!!.getStringExtra(Intent.EXTRA_TEXT))
        val image = sent!!.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        // The image goes out as a content URI of the app's provider, backed by a non-empty file in
        // the cache directory.
        assertEquals("com.talrora.leaderboard.provider", image.authority)
        assertTrue(File(a.cacheDir, image.lastPathSegment!!).length() > 0)
    }

    private fun message() = ShadowDialog.getLatestDialog()?.findViewById<TextView>(R.id.tvMessage)?.text?.toString()

    @Test
    fun missingAppsNamedCopyFillsClipboardWinnersOpenDailyRewards() {
        // No apps are registered in this test, so every share target is missing.
        val a = open()
        share(a, "Share on Twitter")
        Host.idleUntil { message() != null }   // after the loader
        assertEquals("Twitter app is not installed", message())
        // Facebook's message appears on the click itself, with no permission answer needed.
        row(a, "Share on Facebook").findViewById<View>(R.id.tvShare).performClick()
        assertEquals("Facebook app is not installed", message())
        // Copy puts the same share text on the clipboard.
        row(a, "Share on Instagram").findViewById<View>(R.id.ivCopy).performClick()
        assertEquals("Earn points every day", a.getSystemService(ClipboardManager::class.java).primaryClip!!.getItemAt(0).text.toString())
        // The winners icon opens the daily rewards screen.
        a.findViewById<View>(R.id.ivWinner).performClick()
        assertEquals(DailyRewardsActivity::class.java.name, shadowOf(a).nextStartedActivity.component!!.className)
    }

    @Test
    fun facebookShareHandsThePhotoToTheFacebookApp() {
        // The Facebook app: platform provider (protocol versions), share activity; the SDK skips its signature check only
        // for a debuggable app on an emulator ("generic" brand).
        val fb = "com.facebook.katana"
        // The provider entry the SDK queries in the Facebook package; the registered provider
        // answers with two version rows.
        val platform = ProviderInfo().apply { authority = "$fb.provider.PlatformProvider"; packageName = fb; name = "PlatformProvider"; applicationInfo = ApplicationInfo() }
        shadowOf(Host.app.packageManager).installPackage(PackageInfo().apply { packageName = fb; providers = arrayOf(platform) })
        ShadowContentResolver.registerProviderInternal(platform.authority, object : ContentProvider() {
            override fun onCreate() = true
            override fun query(u: Uri, p: Array<out String>?, s: String?, a: Array<out String>?, o: String?) =
                MatrixCursor(arrayOf("version")).apply { addRow(arrayOf(20170417)); addRow(arrayOf(20140204)) }
            override fun getType(u: Uri): String? = null
            override fun insert(u: Uri, v: ContentValues?): Uri? = null
            override fun delete(u: Uri, s: String?, a: Array<out String>?) = 0
            override fun update(u: Uri, v: ContentValues?, s: String?, a: Array<out String>?) = 0
        })
        // An activity for the platform action, so the SDK has a target for the share.
        install(ComponentName(fb, "$fb.ProxyAuth"), "com.facebook.platform.PLATFORM_ACTIVITY")
        ShadowBuild.setBrand("generic")
        Host.app.applicationInfo.flags = Host.app.applicationInfo.flags or ApplicationInfo.FLAG_DEBUGGABLE
        ReflectionHelpers.setStaticField(FacebookSdk::class.java, "applicationContext", Host.app)   // it keeps the first test's app
        val a = open()
        share(a, "Share on Facebook")
        var call: Intent? = null
        // Facebook's share is started for result, so that queue is polled.
        Host.idleUntil { call = shadowOf(a).nextStartedActivityForResult?.intent; call != null }
        assertEquals(fb, call!!.`package`)
        // The photo reaches the Facebook app as a content URI under
        // com.facebook.app.FacebookContentProvider, not as a file path.
        val photos = call!!.getBundleExtra("com.facebook.platform.protocol.METHOD_ARGS")!!.getStringArrayList("PHOTOS")!!
        assertTrue(photos.single().startsWith("content://com.facebook.app.FacebookContentProvider"))
    }
}
