// Stand-in for ShadowLayout (com.gigamole.library), not served by any registry: the app only uses it as a container.
package com.gigamole.library

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

/**
 * Draws no shadow, unlike the library's layout.
 */
class ShadowLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs)
