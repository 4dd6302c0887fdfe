/*
 * Robolectric tests for the profile screen reached from MainActivity. They cover editing name,
 * gender and date of birth, the checks that block a save, and choosing an avatar by camera or
 * gallery before it is cropped and uploaded. profile() opens the screen, and save() taps Save and
 * returns the message of the dialog that follows. Each test then reads Host.api's stored user, its
 * call log and the app's preferences to see what reached the server. The avatar tests go through
 * avatarThrough, which drives the cropper as a separate activity and hands its result back to
 * MainActivity.
 */
package com.talrora.leaderboard.ui.home.profile

import android.Manifest
import android.app.AlertDialog
import android.app.DatePickerDialog
import android.content.DialogInterface
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.provider.MediaStore
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.talrora.leaderboard.R
import com.talrora.leaderboard.stubs.Host
import com.talrora.leaderboard.ui.main.MainActivity
import com.theartofdev.edmodo.cropper.CropImageActivity
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.net.URL

@RunWith(AndroidJUnit4::class)
class ProfileFragmentTest {
    private val email = "asha@example.com"

    @Before fun boot() { Host.boot(); Host.signIn(email) }

    /**
     * Opens the profile through the main screen's profile icon, then waits until the date-of-birth
     * field exists, which shows that the fragment's view is inflated.
     */
    private fun profile(): MainActivity {
        val main = Host.start(MainActivity::class.java).get()
        main.findViewById<android.view.View>(R.id.ivProfile).performClick()
        Host.idleUntil { main.findViewById<TextView>(R.id.tvDOB) != null }
        return main
    }

    private fun save(main: MainActivity): String {
        main.findViewById<TextView>(R.id.tvSaveProfile).performClick()
        // Waits for a dialog that has a message view, since the save result arrives later; a
        // dialog without tvMessage does not count.
        Host.idleUntil { ShadowDialog.getLatestDialog()?.findViewById<TextView>(R.id.tvMessage) != null }
        return ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tvMessage).text.toString()
    }

    @Test
    fun editNameGenderAndDateOfBirthAndSave() {
        val main = profile()
        assertEquals(email, main.findViewById<EditText>(R.id.etEmail).text.toString())
        assertFalse(main.findViewById<EditText>(R.id.etEmail).isEnabled)
        main.findViewById<EditText>(R.id.etFullName).setText("Asha Rao")
        // Position 2 is stored as gender "2" and read back as "Female", as the later assertions
        // show.
        main.findViewById<Spinner>(R.id.spGender).setSelection(2)
        main.findViewById<TextView>(R.id.tvDOB).performClick()
        val picker = ShadowDialog.getLatestDialog() as DatePickerDialog
        // DatePicker months are zero-based, so month 4 is May. The field shows "7 May. 1990" and
        // the server gets "1990-05-07".
        picker.datePicker.updateDate(1990, 4, 7)
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        Host.idleUntil { !picker.isShowing }
        assertEquals("7 May. 1990", main.findViewById<TextView>(R.id.tvDOB).text.toString())

        assertEquals("Profile updated", save(main))
        val user = Host.api.user(email)!!
        assertEquals(listOf("Asha Rao", "2", "1990-05-07"), listOf(user.name, user.gender, user.dob))
        assertEquals("1990-05-07", Host.app.appPreferencesHelper.userData.dob)

        // A second MainActivity loads the profile again, so these checks show the saved values are
        // read back rather than left over in the old views.
        val again = profile()
        assertEquals("7 May. 1990", again.findViewById<TextView>(R.id.tvDOB).text.toString())
        assertEquals("Female", again.findViewById<Spinner>(R.id.spGender).selectedItem)
    }

    @Test
    fun validationMessages() {
        val main = profile()
        main.findViewById<EditText>(R.id.etFullName).setText("")
        assertEquals(Host.app.getString(R.string.enter_full_name), save(main))
        main.findViewById<EditText>(R.id.etFullName).setText("Asha")
        // Validation stops at the first failing field, so with a name but no gender the gender
        // message appears. Neither attempt calls updateProfile.
        assertEquals(Host.app.getString(R.string.select_gender), save(main))
        assertFalse(Host.api.calls.any { it.endsWith("updateProfile") })
    }

    /** The profile with a gender chosen, the camera icon tapped and [item] of the chooser picked. */
    private fun chooseAvatar(item: Int): MainActivity {
        // These permissions are granted up front so no permission request interrupts the avatar
        // chooser.
        shadowOf(Host.app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val main = profile()
        main.findViewById<Spinner>(R.id.spGender).setSelection(1)
        main.findViewById<android.view.View>(R.id.ivCamera).performClick()
        shadowOf(ShadowDialog.getLatestDialog() as AlertDialog).clickOnItem(item)
        return main
    }

    /** [chooseAvatar] with [item]; [answer] plays the outside app; ends with the crop shown and saved. */
    private fun avatarThrough(item: Int, answer: (MainActivity) -> Unit) {
        val main = chooseAvatar(item)
        answer(main)
        val toCrop = shadowOf(main).nextStartedActivityForResult
        assertEquals(CropImageActivity::class.java.name, toCrop.intent.component!!.className)
        // The cropper is built as its own activity from the intent MainActivity started, because
        // Robolectric does not launch started activities by itself.
        val crop = Robolectric.buildActivity(CropImageActivity::class.java, toCrop.intent).setup().get()
        shadowOf(crop).nextStartedActivityForResult?.let { pick ->   // the gallery: the cropper's own picker
            shadowOf(crop).receiveResult(pick.intent, android.app.Activity.RESULT_OK, android.content.Intent().setData(Uri.fromFile(photo())))
        }
        val cropped = File(shadowOf(crop).resultIntent.data!!.path!!)
        // The 40×20 photo from photo() is expected back as a 20×20 square. A non-square result
        // maps to -1, so the assertion fails.
        assertEquals(20, BitmapFactory.decodeFile(cropped.path).let { if (it.width == it.height) it.width else -1 })
        // The crop's result code and data go back to MainActivity as the answer to its crop
        // request.
        shadowOf(main).receiveResult(toCrop.intent, shadowOf(crop).resultCode, shadowOf(crop).resultIntent)

        assertEquals("Profile updated", save(main))
        val user = Host.api.user(email)!!
        // The bytes served for the stored avatar file must equal the cropped file byte for byte.
        assertArrayEquals(cropped.readBytes(), URL("${Host.api.root}/files/${user.avatarFile}").readBytes())
        assertEquals(user.avatar, Host.app.appPreferencesHelper.userData.avatar)
        main.findViewById<TextView>(R.id.tvSaveProfile).performClick()   // with no date of birth: the picture is not sent again
        // idleUntil's result is asserted, so the test fails if the second updateProfile call never
        // arrives.
        assertTrue(Host.idleUntil { Host.api.calls.count { it.endsWith("updateProfile") } == 2 })
        assertEquals(1, Host.api.calls.count { it.endsWith("uploadProfileImage") })
    }

    private fun photo(name: String = "photo.png"): File {
        val file = File(Host.app.cacheDir, name)
        file.outputStream().use { Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        return file
    }

    @Test
    fun cancelledCameraKeepsTheAvatarAndSaves() {
        val main = chooseAvatar(0)
        // A cancelled camera result carries no data. The save must still succeed, and no upload is
        // made.
        shadowOf(main).receiveResult(shadowOf(main).nextStartedActivityForResult.intent, android.app.Activity.RESULT_CANCELED, null)
        assertEquals("Profile updated", save(main))
        assertFalse(Host.api.calls.any { it.endsWith("uploadProfileImage") })
    }

    @Test
    fun avatarFromGalleryIsCroppedAndUploaded() = avatarThrough(1) {}

    @Test
    fun avatarFromCameraIsCroppedAndUploaded() = avatarThrough(0) { main ->
        val capture = shadowOf(main).nextStartedActivityForResult
        // Item 0 of the chooser must start the image capture intent.
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.action)
        // the camera writes where the FileProvider uri points (the cache root)
        photo(capture.intent.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!.lastPathSegment!!)
        // No result data is passed, because the picture is read from the EXTRA_OUTPUT location
        // written above.
        shadowOf(main).receiveResult(capture.intent, android.app.Activity.RESULT_OK, null)
    }
}
