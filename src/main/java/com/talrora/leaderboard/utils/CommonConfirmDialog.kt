/*
 * Builds a styled confirmation dialog over the given activity when constructed, and shows it only
 * when run() executes. The constructor inflates the layout and fills in the message and button
 * labels. It wires the OK button to the caller's OnOkClick callback before dismissing, and either
 * hides the cancel button or makes it dismiss. The isError flag picks a red or green background
 * for the button row.
 */
package com.talrora.leaderboard.utils

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.InsetDrawable
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import com.talrora.leaderboard.R
import com.talrora.leaderboard.SurveyApp
import com.talrora.leaderboard.data.prefs.AppPreferencesHelper
import com.talrora.leaderboard.ui.base.BaseActivity

/**
 * isCancelHide acts as an optional flag: only its first value is read, and passing none leaves the
 * cancel button visible and dismissing.
 */
class CommonConfirmDialog(val activity: Activity,i: BaseActivity.OnOkClick, msg: String, okButtonMsg:String,cancelBtnMsg:String,  isError: Boolean, vararg isCancelHide: Boolean) : Thread() {
    val pref: AppPreferencesHelper by lazy { SurveyApp.instance.appPreferencesHelper }

    var okClick = i
    var dialog: Dialog? = Dialog(activity, R.style.DialogTheme)

    override fun run() {
        super.run()
        dialog?.show()
    }

    /**
     * Runs after the dialog property is initialized, so dialog is already set here; the window
     * feature must be requested before setContentView, or Android throws.
     */
    init {
        dialog?.window!!.requestFeature(Window.FEATURE_NO_TITLE)
        val layoutResourceId = R.layout.common_dialog_layout
        val view = activity.layoutInflater.inflate(layoutResourceId, null)
        dialog?.setContentView(view)
        dialog?.window?.setBackgroundDrawableResource(android.R.color.transparent)

        dialog?.window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)

        val colorDrawable = ColorDrawable(Color.TRANSPARENT)
        // Wraps a transparent drawable with a 20-pixel inset on every side, replacing the plain
        // transparent background set above so the dialog keeps a margin from the screen edges.
        val insetDrawable = InsetDrawable(colorDrawable, 20)
        dialog?.window?.setBackgroundDrawable(insetDrawable)

        dialog?.findViewById<TextView>(R.id.tvMessage)?.text = msg
        // Custom labels apply only when an OK label is given; an empty okButtonMsg keeps the
        // layout's default texts for both buttons, even if cancelBtnMsg is set.
        if (okButtonMsg.isNotEmpty()){
            dialog?.findViewById<TextView>(R.id.tvOk)?.text = okButtonMsg
            dialog?.findViewById<TextView>(R.id.tvCancel)?.text = cancelBtnMsg
        }

        dialog?.findViewById<TextView>(R.id.tvOk)?.setOnClickListener {
            i.onDialogClick()
            dialog?.dismiss()
        }

        if (isCancelHide.isNotEmpty() && isCancelHide[0])
            dialog?.findViewById<TextView>(R.id.tvCancel)?.visibility = View.GONE
        else   dialog?.findViewById<TextView>(R.id.tvCancel)?.setOnClickListener {
            dialog?.dismiss()
        }

        if (isError){
            dialog?.findViewById<ConstraintLayout>(R.id.clButtons)?.background =  ContextCompat.getDrawable(activity, R.drawable.bg_red_bottom_radius_ten)
        } else{
            dialog?.findViewById<ConstraintLayout>(R.id.clButtons)?.background =  ContextCompat.getDrawable(activity, R.drawable.bg_green_bottom_radius_ten)
        }
    }
}
