// Stand-in for Anko (org.jetbrains.anko), not served for AndroidX: only the AlertBuilder member the app names.
package org.jetbrains.anko

import android.content.DialogInterface

interface AlertBuilder<out D : DialogInterface> {
    fun positiveButton(buttonText: Int, onClicked: (dialog: DialogInterface) -> Unit)
}
