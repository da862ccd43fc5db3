/*
 * Shared confirmation sheet.
 */
package com.ralrorix.petinfohelper.ui.common

import android.content.Context
import androidx.appcompat.app.AlertDialog
import com.ralrorix.petinfohelper.R

object PetSheets {
    /**
     * onConfirm runs only from the positive button. Cancel, back or an outside tap just close the
     * sheet without calling it.
     */
    fun confirm(context: Context, title: String, message: String, positiveText: String, onConfirm: () -> Unit) {
        AlertDialog.Builder(context)
            .setTitle(title)
            .setMessage(message)
            .setNegativeButton(R.string.common_cancel, null)
            .setPositiveButton(positiveText) { _, _ -> onConfirm() }
            .show()
    }
}
