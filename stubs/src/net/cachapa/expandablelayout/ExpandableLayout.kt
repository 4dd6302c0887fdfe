// Stand-in for ExpandableLayout (net.cachapa.expandablelayout), not served by any registry: only the members this app calls.
package net.cachapa.expandablelayout

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

/** Starts collapsed (hidden), like the library's default; expanding shows the children (no animation). */
class ExpandableLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    /**
     * Ignores el_expanded, which the library reads.
     */
    init { visibility = GONE }

    val isExpanded: Boolean get() = visibility == VISIBLE

    fun expand() { visibility = VISIBLE }

    fun collapse() { visibility = GONE }
}
