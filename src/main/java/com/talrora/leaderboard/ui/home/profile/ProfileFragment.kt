/*
 * Lets the signed-in user view and edit their profile: name, email, gender, date of birth and
 * avatar. When the view is created, the form is filled from the stored user data. Tapping the
 * camera icon requests camera and gallery permissions, then offers a dialog to take a photo or
 * pick one; either way the image passes through a crop screen before it is shown. Saving validates
 * the form and, if a new image is pending, uploads it first and sends the profile update with the
 * returned file name; otherwise it sends the update with the stored avatar file name. The fields
 * pickerPath and dob hold pending edits across these steps and are cleared after a successful
 * update.
 */
package com.talrora.leaderboard.ui.home.profile

import android.app.AlertDialog
import android.app.DatePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.DatePicker
import android.widget.ImageView

import androidx.appcompat.app.AppCompatActivity

import com.bumptech.glide.Glide
import com.kbeanie.multipicker.api.CameraImagePicker
import com.kbeanie.multipicker.api.ImagePicker
import com.kbeanie.multipicker.api.callbacks.ImagePickerCallback
import com.kbeanie.multipicker.api.entity.ChosenImage
import com.talrora.leaderboard.R
import com.talrora.leaderboard.data.network.model.CommonResponse
import com.talrora.leaderboard.data.network.model.LoginModel
import com.talrora.leaderboard.data.network.model.Profile
import com.talrora.leaderboard.ui.base.BaseFragment
import com.talrora.leaderboard.utils.AppConstant
import com.talrora.leaderboard.utils.AppLogger
import com.talrora.leaderboard.utils.PermissionUtils
import com.theartofdev.edmodo.cropper.CropImage

import java.io.File
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

import kotlinx.android.synthetic.main.fragment_profile.*
import kotlinx.android.synthetic.main.fragment_profile.view.*

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

/**
 * Acts as its own permission listener and image-picker callback, so permission results and picked
 * images come back into the methods below.
 */
class ProfileFragment : BaseFragment(), PermissionUtils.OnPermissionResponse, ImagePickerCallback {
    /**
     * Created only when needed, so these pickers can be null after the fragment is recreated while
     * the camera or gallery app was open.
     */
    private var imagePicker: ImagePicker? = null
    private var cameraPicker: CameraImagePicker? = null
    /**
     * Holds the camera's output path between launching the camera and getting its result, then the
     * cropped image's path; empty means no new avatar. It survives recreation through the saved
     * instance state.
     */
    private var pickerPath: String = ""
    /**
     * Holds a date picked in this session as year-month-day with a 1-based month; empty means the
     * stored date of birth is kept.
     */
    private var dob: String = ""

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_profile, container, false)

        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        tvSaveProfile.setOnClickListener(onClick)
        tvDOB.setOnClickListener(onClick)
        ivCamera.setOnClickListener(onClick)
        etEmail.setOnEditorActionListener(DoneActionListener)

        // The spinner adapter is set before setData, because setData selects spinner positions
        // that need the adapter's items.
        setGender()
        setData()
    }

    private fun setData() {
        val userData = pref.userData
        // Email can be edited only while none is stored; once the account has one, the field is
        // locked.
        if (userData.email.isNullOrEmpty()) {
            etEmail.isEnabled = true
        } else {
            etEmail.setText(userData.email)
            etEmail.isEnabled = false
        }
        etFullName.setText(userData.name)
        if (!userData.avatar.isNullOrEmpty()) {
            Glide.with(this)
                .load(Uri.parse(userData.avatar))
                .into(requireView().civProfile)
        }
        if (!userData.dob.isNullOrEmpty()) {
            splitDate(userData.dob)
        }
        // Stored gender codes "1" to "3" map straight to spinner positions; any other value leaves
        // position 0, which validation treats as no gender chosen.
        when (userData.gender) {
            "1" -> spGender.setSelection(1)
            "2" -> spGender.setSelection(2)
            "3" -> spGender.setSelection(3)
        }
    }

    private fun setGender() {
        val adapter =
            ArrayAdapter.createFromResource(activity!!, R.array.genderArray, R.layout.text_spinner)
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        spGender.adapter = adapter
    }

    private fun setProfilePic(picturePath: String, ivImage: ImageView) {
        Glide.with(this)
            .load(picturePath)
            .into(ivImage)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == AppCompatActivity.RESULT_OK) {
            when (requestCode) {
                // Result of the picker's own request: handed to ImagePicker, which is rebuilt here
                // if it was lost.
                3111 -> {
                    if (imagePicker == null) {
                        imagePicker = ImagePicker(this)
                        imagePicker!!.setImagePickerCallback(this)
                    }
                    imagePicker!!.submit(data)
                    return
                }

                // Camera result: the picker is rebuilt from pickerPath, which may have come back
                // from the saved state. It then reports the photo through onImagesChosen.
                4222 -> {
                    try {
                        val filePath = pickerPath
                        // Recreate the camera picker with the saved output path if it is gone
                        if (cameraPicker == null) {
                            cameraPicker = CameraImagePicker(this)
                            cameraPicker!!.setImagePickerCallback(this)
                            cameraPicker!!.reinitialize(filePath)
                        }
                        cameraPicker!!.submit(data)
                    } catch (e: Exception) {
                        AppLogger.e("tag", e)
                    }

                    return

                }
                // Crop result: the cropped file's path replaces any camera path in pickerPath and
                // is shown as the new avatar.
                CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE -> {
                    if (data != null) {
                        val result = CropImage.getActivityResult(data)
                        val resultUri: Uri = result.uri

                        val picturePath = resultUri.path
                        if (picturePath != null) {

                            pickerPath = picturePath
                            setProfilePic(pickerPath, civProfile)

                        }
                    }

                }
            }
        } else if (requestCode == 4222) {
            // no photo was taken: forget the camera's output path
            pickerPath = ""
        }
    }

    private fun showImageChooserDialog() {

        val items = arrayOf<CharSequence>(
            resources.getString(R.string.take_photo),
            resources.getString(R.string.choose_from_library),
            resources.getString(R.string.cancel)
        )
        val builder =
            AlertDialog.Builder(activity!!)

        // The chosen row is found by comparing its text with the same string resources used to
        // build the list.
        builder.setItems(items, DialogInterface.OnClickListener { di, i ->
            if (items[i] == resources.getString(R.string.take_photo))
                takePicture()
            else if (items[i] == resources.getString(R.string.choose_from_library))
                pickImageSingle()
            else if (items[i] == resources.getString(R.string.cancel))
                di.dismiss()
        })
        builder.show()
    }

    private fun takePicture() {
        cameraPicker = CameraImagePicker(this)
        cameraPicker!!.setImagePickerCallback(this)
        // pickImage returns the path the photo will be written to; keeping it lets the camera
        // result be handled even after recreation.
        pickerPath = cameraPicker!!.pickImage()



    }

    private fun pickImageSingle() {
        // The crop library shows its own image source chooser and then crops; nothing happens if
        // the fragment has no context.
        context?.let { CropImage.activity().start(it, this) }
    }

    override fun onRequestPermissionsResult(
            requestCode: Int, permissions: Array<String?>,
            grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Forwarding to PermissionUtils is what leads it to call onPermissionGranted or
        // onPermissionDenied here.
        permissionUtils.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    override fun onError(error: String?) {

    }

    private fun requestPermission() {
        permissionUtils.requestPermissions(PermissionUtils.REQUEST_CAMERA_GALLERY_PERMISSION, PermissionUtils.REQUEST_CODE_CAMERA_GALLERY_PERMISSION)
    }


    override fun onPermissionGranted(requestCode: Int) {
        if (requestCode == PermissionUtils.REQUEST_CODE_CAMERA_GALLERY_PERMISSION)
            // Only the camera/gallery request code opens the chooser; other codes are ignored.
            showImageChooserDialog()
    }

    override fun onPermissionDenied(requestCode: Int) {

    }

    override fun onImagesChosen(list: MutableList<ChosenImage>?) {
        if (list!!.isNotEmpty())
            // Only the first chosen image is sent on to the crop screen; its result comes back as
            // CROP_IMAGE_ACTIVITY_REQUEST_CODE.
            CropImage.activity(Uri.parse(list.get(0).queryUri)).start(requireContext(), this)
    }

    val onClick = View.OnClickListener {
        when (it.id) {
            R.id.tvDOB -> setDateOfBirth()
            R.id.tvSaveProfile -> validation()
            R.id.ivCamera -> requestPermission()

        }
    }

    private fun setDateOfBirth() {
        val c = Calendar.getInstance()

        val year = c.get(Calendar.YEAR)
        val month = c.get(Calendar.MONTH)
        val day = c.get(Calendar.DAY_OF_MONTH)
        // The dialog opens on today's date, not on the stored date of birth.
        val datePickerDialog = DatePickerDialog(
            context,
            object : DatePickerDialog.OnDateSetListener {
                override fun onDateSet(view: DatePicker?, year: Int, monthOfYear: Int, dayOfMonth: Int) {
                    setDOBFormat(year, monthOfYear, dayOfMonth)
                    // monthOfYear is 0-based, so 5 March 2000 arrives as (2000, 2, 5) and is
                    // stored as "2000-03-05".
                    dob = String.format(Locale.US, "%d-%02d-%02d", year, monthOfYear + 1, dayOfMonth)
                }
            },
            year,
            month,
            day
        )
        datePickerDialog.show()
    }

    /**
     * Builds the label as day, abbreviated month name in the device locale, then year; for (2000,
     * 2, 5) in an English locale it shows "5 Mar. 2000".
     */
    private fun setDOBFormat(year: Int, monthOfYear: Int, dayOfMonth: Int) {
        val simpledateformat = SimpleDateFormat("MMM", Locale.getDefault())
        val cal = Calendar.getInstance()
        cal[Calendar.YEAR] = year
        cal[Calendar.MONTH] = monthOfYear
        cal[Calendar.DAY_OF_MONTH] = dayOfMonth
        val month_name = simpledateformat.format(cal.time)
        requireView().tvDOB.text = "$dayOfMonth $month_name. $year"
    }

    /**
     * Checks run in order and stop at the first failure, which focuses the field where there is
     * one and shows a message; only a fully valid form reaches uploadImage.
     */
    private fun validation() {
        if (requireView().etFullName.text.isEmpty()) {
            requireView().etFullName.requestFocus()
            toast(getString(R.string.enter_full_name), true)
        } else if (requireView().etEmail.text.isEmpty()) {
            requireView().etEmail.requestFocus()
            toast(getString(R.string.enter_email_address), true)
        } else if (spGender.selectedItemPosition == 0) {
            toast(getString(R.string.select_gender), true)
        } else {
            uploadImage()
        }
    }

    /**
     * With a pending image this makes two calls in sequence: the file upload, then the profile
     * update from onProfileUpload using the name the server returns.
     */
    private fun uploadImage() {
        val map: MutableMap<String, Any> = HashMap()
        if (pickerPath.isNotEmpty()) {
            map[getString(R.string.param_avatar)] = createMultipartBody(pickerPath)
            AppLogger.e("Request", map.toString())

            val response =
                callApi(
                    requestInterface.uploadProfileImage(
                        createMultipartBody(
                            pickerPath
                        )
                    ), true
                )?.subscribe(
                    { resp: CommonResponse ->
                        onProfileUpload(resp)
                    },
                    { error: Throwable ->
                        onResponseFailure(error, true)
                    }
                )

            // Subscriptions are added to the composite so they can be disposed with the fragment.
            if (response != null) {
                mCompositeDisposable.add(response)
            }
        } else {
            // Without a new image, the stored avatar file name is sent so the update keeps the
            // current picture.
            updateProfile(pref.userData.avatar_file ?: "")
        }

    }

    private fun onProfileUpload(resp: CommonResponse) {
        onResponse(true)
        Log.e("tag", "data" + resp.rawData)
        // The upload response's data is read as a Profile, and its file_name becomes the avatar
        // value for the update.
        val profile = resp.getData(Profile::class.java)
        updateProfile(profile.file_name)

    }

    /**
     * Create multipart part for the image
     * @param filePath: path of image file
     */
    private fun createMultipartBody(filePath: String): MultipartBody.Part {
        val file = File(filePath)
        val body = createRequestBody(file)
        // The file is sent under the form field "avatar" with its own file name.
        return MultipartBody.Part.createFormData("avatar", file.name, body)
    }

    /**
     * Create request body from file
     * @param file: image file
     *
     * @return request body created
     */
    private fun createRequestBody(file: File): RequestBody {
        return RequestBody.create(MediaType.parse("image/*"), file)
    }

    private fun updateProfile(avatar: String) {
        val map: MutableMap<String, Any> = HashMap()
        Log.e("tag", "avatar++" + avatar.trim())

        // The gender id is looked up from the lowercased label of the selected spinner item, not
        // from its position.
        val gender = AppConstant.Companion.Gender.getGenderId(spGender.selectedItem.toString().toLowerCase())

        map[getString(R.string.param_name)] = etFullName.text.toString().trim()
        map[getString(R.string.param_gender)] = gender.trim()
        // A date picked in this session wins; otherwise the stored date is resent, or an empty
        // string if there is none.
        if (dob.isNotEmpty()) {
            map[getString(R.string.param_dob)] = dob.trim()
        } else {
            map[getString(R.string.param_dob)] = pref.userData.dob ?: ""
        }
        map[getString(R.string.param_avatar)] = avatar.trim()
        AppLogger.e("Request", map.toString())

        // The parameter map is passed through encrypt before it is sent as the update request.
        val response = callApi(requestInterface.updateProfile(encrypt.encrypt(map)), true)?.subscribe(
            { resp: CommonResponse ->
                onProfileUpdate(resp)
            },
            { error: Throwable ->
                onResponseFailure(error, true)
            }
        )

        if (response != null) {
            mCompositeDisposable.add(response)
        }

    }

    private fun onProfileUpdate(resp: CommonResponse) {
        onResponse(true)
        AppLogger.e("Response", resp.getData(LoginModel::class.java).toString())
        val userData = resp.getData(LoginModel::class.java)
        // The session token from the stored user is copied onto the returned user before saving,
        // so the saved record keeps it.
        userData.token = pref.userData.token
        pref.setUserData(userData)
        toast(resp.message ?: "", false)

        // The form is refreshed from the new data, and both pending edits are cleared so the next
        // save neither uploads the image again nor resends the date.
        splitDate(userData.dob)
        setData()
        dob = ""
        pickerPath = ""
    }

    /**
     * Expects year-month-day text; "2000-03-05" becomes setDOBFormat(2000, 2, 5). Only the label
     * is set, and dob is left alone, so an unchanged date is sent from the stored data.
     */
    private fun splitDate(dob: String?) {
        dob?.takeIf { it.isNotEmpty() }?.let {
            val parts: List<String> = it.split("-")
            setDOBFormat(parts[0].toInt(), parts[1].toInt() - 1, parts[2].toInt())
        }
    }

    /**
     * This will save the previous selected and cropped image path
     */
    override fun onSaveInstanceState(outState: Bundle) {
        // Saving pickerPath lets a camera or crop result be handled after the fragment is
        // recreated.
        outState.putString("KEY_PICKER_PATH", pickerPath)
        super.onSaveInstanceState(outState)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        // pickerPath is restored before the super call, so it is already in place when a pending
        // activity result is delivered.
        if (savedInstanceState != null) { //Restore the previous state
            if (savedInstanceState.containsKey("KEY_PICKER_PATH")) {
                pickerPath = savedInstanceState.getString("KEY_PICKER_PATH") ?: ""
            }
        }
        super.onActivityCreated(savedInstanceState)
    }
}
