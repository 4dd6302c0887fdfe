package com.talrora.leaderboard.ui.main

import com.talrora.leaderboard.ui.base.BaseActivity

internal class MainActivityShowPopupClosure1x1(private val closure: MainActivityShowPopupClosure) : BaseActivity.OnOkClick {
    override fun onDialogClick() {
        closure.activity.logout()
    }
}
