/*
 * Fetches a list of reward offers from the server, shows them in a list, and lets the user copy an
 * offer's text or share it. onCreate sets up the screen and calls getInfo, whose response fills
 * shareImage and the adapter. Row taps reach onClick with the row position in the view's tag. A
 * share tap stores the chosen offer in infoModel and either calls createLink at once or first asks
 * for permissions, after which onPermissionGranted uses infoModel's id to choose Facebook,
 * Instagram, Twitter or WhatsApp sharing. Facebook results come back through onActivityResult into
 * callbackManager.
 */
package com.talrora.leaderboard.ui.dailyrewards

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.StrictMode
import android.view.View
import android.widget.Toast

import androidx.recyclerview.widget.LinearLayoutManager

import com.bumptech.glide.Glide
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.share.Sharer
import com.facebook.share.model.SharePhoto
import com.facebook.share.model.SharePhotoContent
import com.facebook.share.widget.ShareDialog
import com.talrora.leaderboard.R
import com.talrora.leaderboard.data.network.model.CommonResponse
import com.talrora.leaderboard.data.network.model.DailyRewardInfoModel
import com.talrora.leaderboard.data.network.model.DailyRewardResponse
import com.talrora.leaderboard.ui.base.BaseActivity
import com.talrora.leaderboard.utils.AppGlobal
import com.talrora.leaderboard.utils.AppLogger
import com.talrora.leaderboard.utils.Offer
import com.talrora.leaderboard.utils.PermissionUtils

import kotlinx.android.synthetic.main.activity_refer_information.*

import org.jetbrains.anko.doAsync
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.uiThread

/**
 * The activity is its own click listener and its own receiver of permission results from
 * permissionUtils.
 */
class ReferInformationActivity : BaseActivity(), View.OnClickListener, PermissionUtils.OnPermissionResponse {

    private lateinit var infoAdapter: InfoAdapter
    /**
     * Set on every share tap and read later in onPermissionGranted; while it is still null, a
     * granted permission does nothing.
     */
    var infoModel: DailyRewardInfoModel? = null

    var amount: String = ""
    var callbackManager: CallbackManager? = null

    /**
     * Stays empty until a response carries a non-empty image; it is passed to the adapter and is
     * the bitmap source in fbShare.
     */
    var shareImage = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        StrictMode.setThreadPolicy(StrictMode.ThreadPolicy.Builder().permitAll().build())
        setContentView(R.layout.activity_refer_information)
        tvTitle.text = resources.getString(R.string.refer_information)
        ivWinner.visibility = View.VISIBLE
        // Created here, before any share can start, so that the instance fbShare registers with is
        // the same one onActivityResult forwards to.
        callbackManager = CallbackManager.Factory.create()
        loadNativeAds(flAdPlaceHolder, true)
        setUpBranchForCreateLink()
        clickListener()
        getInfo()
    }

    private fun getInfo() {
        val disposable = callApi(requestInterface.rewardOfferList(), true)
                ?.subscribe({
                    onGetInfo(it)
                }, {
                    onResponseFailure(it, true)
                })

        // Kept in mCompositeDisposable so the subscription is held together with the activity's
        // other ones.
        disposable?.let { mCompositeDisposable.add(it) }
    }

    private fun onGetInfo(resp: CommonResponse) {
        onResponse(true)
        // Turns the generic response payload into a DailyRewardResponse.
        val dailyRewardsModel = resp.getData(DailyRewardResponse::class.java)
        if (!dailyRewardsModel.image.isNullOrEmpty()) {
            shareImage = dailyRewardsModel.image
            ivImgShare.visibility = View.VISIBLE
            Glide.with(this).load(shareImage).into(ivImgShare)
        }


        // infoAdapter is only initialised here, so the ivCopy and tvShare branches of onClick rely
        // on a response having at least one offer.
        if (dailyRewardsModel.Offers.size != 0) {
            infoAdapter = InfoAdapter(R.layout.list_item_dailyreward_info, this, shareImage)
            rvReferInfo.layoutManager = LinearLayoutManager(this)
            rvReferInfo.isNestedScrollingEnabled = false
            rvReferInfo.adapter = infoAdapter
            infoAdapter.addAll(dailyRewardsModel.Offers)
        }
    }


    private fun clickListener() {
        ivWinner.setOnClickListener(this)
        ivBack.setOnClickListener(this)
    }

    override fun onBackPressed() {
        finish()
    }

    /**
     * A null view matches no branch, so nothing happens.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.ivWinner -> {
                startActivity<DailyRewardsActivity>()
            }

            R.id.ivCopy -> {
                // The tag must hold an Int row position, or this cast throws.
                val position = v.tag as Int
                val text = infoAdapter.getItem(position).offer_text
                // Offers without text copy nothing and show no toast.
                if (text != null) {
                    setClipboard(text)
                }
            }

            R.id.ivBack -> {
                onBackPressed()
            }

            R.id.tvShare -> {
                val position = v.tag as Int
                infoModel = infoAdapter.getItem(position)
                val offerId = infoAdapter.getItem(position).id
                // Max-refer offers go straight to createLink; every other offer needs the camera
                // and gallery permission first. For example, an id that converts to any other
                // value than Offer.max_refer.id calls requestPermission.
                if (offerId.toInt() != Offer.max_refer.id) {
                    requestPermission()
                } else {
                    createLink()
                }
            }
        }

    }

    private fun requestPermission() {
        permissionUtils.requestPermissions(PermissionUtils.REQUEST_CAMERA_GALLERY_PERMISSION, PermissionUtils.REQUEST_CODE_CAMERA_GALLERY_PERMISSION)
    }

    override fun onPermissionGranted(requestCode: Int) {

        // Results for other request codes are ignored.
        if (requestCode == PermissionUtils.REQUEST_CODE_CAMERA_GALLERY_PERMISSION) {
            infoModel?.let {
                // An id that matches none of these Offer entries leads to no action.
                when (it.id.toInt()) {
                    Offer.max_refer.id -> {
                        maxRefer()
                    }

                    Offer.fb.id -> {
                        fbShare()
                    }

                    Offer.insta.id -> {
                        share(this, "com.instagram.android");
                    }

                    Offer.twitter.id -> {
                        share(this, "com.twitter.android");
                    }

                    Offer.whatsapp.id -> {
                        share(this, "com.whatsapp");
                    }

                }


            }
        }
    }

    private fun share(activity: Activity, packageName: String) {
        // The share work runs in ShareImageTask on anko's background executor, given the target
        // app's package name.
        doAsync(task = ShareImageTask(this, activity, packageName))
    }

    private fun maxRefer() {
        // When offline, shows a dialog whose OK callback does nothing further.
        if (AppGlobal.isNetworkConnected(this)) {
            createLink()
        } else {
            commonConfirmDialog(this, object : BaseActivity.OnOkClick {
                override fun onDialogClick() {

                }

            }, getString(R.string.msg_no_internet), true)
        }
    }

    override fun onPermissionDenied(requestCode: Int) {

    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Passes the result to permissionUtils, which issued the request in requestPermission.
        permissionUtils.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    private fun fbShare() {
        // When the Facebook app is not installed, a toast is shown instead.
        if (AppGlobal.isAppInstalled(this, "com.facebook.katana")) {
            showLoader()

            doAsync {
                // Built inside doAsync so the bitmap work stays off the main thread.
                val image = AppGlobal.getBitmap(this@ReferInformationActivity, shareImage)
                val photo = SharePhoto.Builder()
                        .setBitmap(image)
                        .build()
                val content = SharePhotoContent.Builder()
                        .addPhoto(photo)
                        .build()

                val shareDialog = ShareDialog(this@ReferInformationActivity)

                // These callbacks fire once onActivityResult passes the result to callbackManager;
                // each one hides the loader shown before doAsync.
                shareDialog.registerCallback(callbackManager, object : FacebookCallback<Sharer.Result> {
                    override fun onSuccess(result: Sharer.Result) {
                        uiThread {
                            hideLoader()
                        }
                        AppLogger.e("tag", "result++$result")
                    }

                    override fun onCancel() {
                        uiThread {

                            hideLoader()
                        }
                    }

                    override fun onError(error: FacebookException) {
                        uiThread {

                            hideLoader()
                        }
                        AppLogger.e("tag", "error++$error")
                    }

                })

                uiThread {
                    // Shown on the UI thread; AUTOMATIC mode lets the Facebook SDK pick how the
                    // dialog is presented.
                    shareDialog.show(content, ShareDialog.Mode.AUTOMATIC)
                }
            }

        } else {
            val message = resources.getString(R.string.fb_app_not_installed_msg)
            toast(message, true)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Without this forwarding, the FacebookCallback registered in fbShare would never be
        // called.
        callbackManager?.onActivityResult(requestCode, resultCode, data)
    }

    private fun setClipboard(text: String) {
        val clipboard = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        val clip = ClipData.newPlainText("Copied Text", text)
        clipboard.setPrimaryClip(clip)

        // The confirmation toast appears only if the clipboard reports a clip after it was set.
        if (clipboard.hasPrimaryClip()) {
            val message = "Offer text copied in clipboard"
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
        }
    }
}
