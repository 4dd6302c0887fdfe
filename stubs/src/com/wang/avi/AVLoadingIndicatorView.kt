// Stand-in for AVLoadingIndicatorView (com.wang.avi), not served by any registry: a spinner with show()/hide().
package com.wang.avi

import android.content.Context
import android.util.AttributeSet
import android.widget.ProgressBar

class AVLoadingIndicatorView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ProgressBar(context, attrs) {
    fun show() { visibility = VISIBLE }

    fun hide() { visibility = GONE }
}
