// Stand-in for Sneaker (com.irozon.sneaker), not served by any registry: only the members this app calls.
package com.irozon.sneaker

import android.app.Activity
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat

/** A message bar put on top of the activity's content for [DURATION_MS], then removed. */
class Sneaker private constructor(private val activity: Activity) {
    val view = LinearLayout(activity).apply { gravity = Gravity.CENTER_VERTICAL; setPadding(32, 32, 32, 32) }
    private val icon = ImageView(activity)
    private val message = TextView(activity).apply { setPadding(24, 0, 0, 0) }

    /** Colours are resource ids. A round icon is not drawn (the app passes false). */
    fun setIcon(icon: Int, tint: Int, isCircular: Boolean) = apply {
        this.icon.setImageResource(icon)
        this.icon.setColorFilter(ContextCompat.getColor(activity, tint))
    }

    fun setMessage(message: String, textColor: Int) = apply {
        this.message.text = message
        this.message.setTextColor(ContextCompat.getColor(activity, textColor))
    }

    fun sneak(backgroundColor: Int) {
        view.setBackgroundColor(ContextCompat.getColor(activity, backgroundColor))
        if (icon.drawable != null) view.addView(icon)
        view.addView(message)
        show()
    }

    fun sneakCustom(layout: View) {
        view.addView(layout)
        show()
    }

    private fun show() {
        val content = activity.findViewById<ViewGroup>(android.R.id.content) ?: return
        content.addView(view, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        view.postDelayed({ content.removeView(view) }, DURATION_MS)
    }

    companion object {
        const val DURATION_MS = 3000L

        @JvmStatic
        fun with(activity: Activity) = Sneaker(activity)
    }
}
