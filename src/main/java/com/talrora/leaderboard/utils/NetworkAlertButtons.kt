/*
 * Adds a single OK button to an Anko alert builder, and that button only dismisses the dialog.
 */
package com.talrora.leaderboard.utils

import android.content.DialogInterface

import org.jetbrains.anko.AlertBuilder

internal object NetworkAlertButtons : (AlertBuilder<out DialogInterface>) -> Unit {
    override fun invoke(builder: AlertBuilder<out DialogInterface>) =
        builder.positiveButton(android.R.string.ok, DismissOnOk)
}
