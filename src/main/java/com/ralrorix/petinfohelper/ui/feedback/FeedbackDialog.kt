/*
 * The feedback form: non-empty text is kept in MMKVStore and thanked for; empty text is refused.
 */
package com.ralrorix.petinfohelper.ui.feedback

import android.app.Dialog
import android.os.Bundle
import android.text.InputType
import android.widget.EditText
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.ralrorix.petinfohelper.R
import com.ralrorix.petinfohelper.util.MMKVStore

/**
 * Every submitted entry is appended to a single string kept under KEY_FEEDBACK.
 */
class FeedbackDialog : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val input = EditText(requireContext()).apply {
            setHint(R.string.feedback_hint)
            inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_MULTI_LINE
            minLines = 3
        }
        val dialog = AlertDialog.Builder(requireContext())
            .setTitle(R.string.feedback_title)
            .setView(input)
            .setNegativeButton(R.string.common_cancel, null)
            .setPositiveButton(R.string.feedback_submit, null)
            .create()
        // getButton only returns the button after the dialog is shown, so the click handler is
        // installed from the show listener.
        dialog.setOnShowListener {
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener {
                val text = input.text.toString().trim()
                if (text.isEmpty()) {
                    Toast.makeText(requireContext(), R.string.feedback_empty, Toast.LENGTH_SHORT).show()
                    return@setOnClickListener
                }
                val old = MMKVStore.getString(KEY_FEEDBACK)
                // The first entry is stored alone, and later ones follow a newline. Submitting "a"
                // and then "b" stores "a\nb".
                MMKVStore.putString(KEY_FEEDBACK, if (old.isEmpty()) text else "$old\n$text")
                Toast.makeText(requireContext(), R.string.feedback_thanks, Toast.LENGTH_SHORT).show()
                // This is DialogFragment.dismiss, so the fragment is removed along with its
                // dialog.
                dismiss()
            }
        }
        return dialog
    }

    companion object {
        const val KEY_FEEDBACK = "feedback_entries"

        fun show(fragmentManager: FragmentManager) = FeedbackDialog().show(fragmentManager, "feedback")
    }
}
