package com.talrora.leaderboard.utils

import android.content.DialogInterface

// The network alert's OK button: closes the dialog.
internal object DismissOnOk : (DialogInterface) -> Unit {
    /**
     * Stateless singleton: every alert built with NetworkAlertButtons shares this one instance.
     */
    override fun invoke(dialog: DialogInterface) = dialog.dismiss()
}
