/*
 * OK callback of a dialog that logs out through the activity held by the menu listener.
 */
package com.talrora.leaderboard.ui.main

import com.talrora.leaderboard.ui.base.BaseActivity

internal class LogoutConfirmClick(private val menuListener: MainMenuClickListener) : BaseActivity.OnOkClick {
    override fun onDialogClick() {
        menuListener.activity.logout()
    }
}
