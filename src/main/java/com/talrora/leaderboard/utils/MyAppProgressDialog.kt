/*
 * Shows a full-screen, transparent loader dialog over an activity, built in the initializer and
 * displayed when the thread is started. run only posts the show to the UI thread, so start()
 * displays it and dismiss() hides it; showProgress and setProgress control an optional percentage
 * text in the same inflated view.
 */
package com.talrora.leaderboard.utils

import android.app.Activity
import android.app.Dialog
import android.os.Build
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.talrora.leaderboard.R

class MyAppProgressDialog(val activity: Activity?) : Thread() {
    private var dialog: Dialog? = null
    var view: View? = null

    init {

        // The activity must not be null despite the nullable parameter, since the initializer
        // dereferences it here.
        val styledContext = AppGlobal.setDialogTheme(activity!!)
        dialog = Dialog(styledContext)
        // Remove the title bar
        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog?.window!!.setBackgroundDrawableResource(android.R.color.transparent)
        dialog?.window!!.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
        // statusBarColor needs API 21, so older devices skip the status-bar styling.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            dialog?.window?.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            dialog?.window?.statusBarColor = ContextCompat.getColor(activity, R.color.colorTransparent)
            dialog?.window?.decorView?.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        }
        // Inflate the content

        view = activity.layoutInflater.inflate(R.layout.dialog_loader, null)

        // Hide the progress text until progress is shown
        val progress = view!!.findViewById<TextView>(R.id.tvProgress)
        progress.visibility = View.GONE

        dialog?.setContentView(view!!)

        //apply properties for dialog
        setCanceledOnTouchOutside(false)
        setCancelable(true)

    }

    override fun run() {
        super.run()
        if (activity != null) {
            activity.runOnUiThread {
                try {
                    // A finishing activity, or a window token that is already gone (the swallowed
                    // BadTokenException), just leaves the loader unshown.
                    if (!activity.isFinishing) {
                        //make the loader visible
                        dialog?.show()
                    }
                } catch (windowExp: WindowManager.BadTokenException) {
                }
            }
        }

    }

    fun dismiss() {
        //make the loader go away
        dialog?.dismiss()
        //stop this
        this.interrupt()
    }

    fun setCancelable(flag: Boolean) {
        dialog?.setCancelable(flag)
    }

    fun setCanceledOnTouchOutside(flag: Boolean) {
        dialog?.setCanceledOnTouchOutside(flag)
    }

    fun showProgress(flag: Boolean) {
        if (flag) {
            view!!.findViewById<TextView>(R.id.tvProgress).visibility = View.VISIBLE
        } else {
            view!!.findViewById<TextView>(R.id.tvProgress).visibility = View.GONE
        }
    }

    /**
     * For example 42 shows as "42%"; the text stays hidden until showProgress(true) is called, and
     * like other view changes this belongs on the UI thread.
     */
    fun setProgress(percent: Int) {
        view!!.findViewById<TextView>(R.id.tvProgress).text = "$percent%"
    }
}
