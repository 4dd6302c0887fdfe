/*
 * Returns true only for the Done IME action, marking it consumed. Every other action returns false
 * and gets default handling.
 */
package com.talrora.leaderboard.ui.home.profile

import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import android.widget.TextView

internal object DoneActionListener : TextView.OnEditorActionListener {

    override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        return actionId == EditorInfo.IME_ACTION_DONE
    }
}
