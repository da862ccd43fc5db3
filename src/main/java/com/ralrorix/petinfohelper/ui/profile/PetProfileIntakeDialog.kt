/*
 * The new-pet form: name, cat or dog, breed, age in months, weight, sterilised. Saving stores the
 * pet, makes it current and rebuilds the open tab; a blank name is refused and the form stays.
 */
package com.ralrorix.petinfohelper.ui.profile

import android.app.Dialog
import android.os.Bundle
import android.widget.CheckBox
import android.widget.EditText
import android.widget.RadioGroup
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.ralrorix.petinfohelper.R
import com.ralrorix.petinfohelper.data.PetProfile
import com.ralrorix.petinfohelper.ui.main.MainActivity
import com.ralrorix.petinfohelper.util.PetProfileStore

/**
 * Built each time the new-pet action runs. Its only output is the saved profile and a rebuilt tab
 * in the host.
 */
class PetProfileIntakeDialog : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val form = layoutInflater.inflate(R.layout.dialog_pet_intake, null)
        val dialog = AlertDialog.Builder(requireContext())
            .setTitle(R.string.intake_title)
            .setView(form)
            .setNegativeButton(R.string.common_cancel, null)
            .setPositiveButton(R.string.intake_save, null)
            .create()
        // The positive button was created without a listener and given one here. A blank name then
        // leaves the form open instead of letting the default handler close it.
        dialog.setOnShowListener {
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener {
                val name = form.findViewById<EditText>(R.id.et_intake_name).text.toString().trim()
                if (name.isEmpty()) {
                    Toast.makeText(requireContext(), R.string.intake_name_empty, Toast.LENGTH_SHORT).show()
                    return@setOnClickListener
                }
                // The species is "dog" only when the dog radio is checked; otherwise, including
                // when nothing is checked, it is "cat". Empty or non-integer age becomes 12, and
                // empty or non-numeric weight becomes 0f. A decimal age such as "6.5" also falls
                // back to 12. Breed is free text and may be blank.
                val profile = PetProfile(
                    id = PetProfileStore.newPetId(),
                    name = name,
                    species = if (form.findViewById<RadioGroup>(R.id.rg_intake_species).checkedRadioButtonId == R.id.rb_intake_dog) "dog" else "cat",
                    breed = form.findViewById<EditText>(R.id.et_intake_breed).text.toString().trim(),
                    ageMonths = form.findViewById<EditText>(R.id.et_intake_age).text.toString().toIntOrNull() ?: 12,
                    weightKg = form.findViewById<EditText>(R.id.et_intake_weight).text.toString().toFloatOrNull() ?: 0f,
                    sterilized = form.findViewById<CheckBox>(R.id.cb_intake_sterilized).isChecked,
                )
                // The profile is stored first and then made current, so the current id refers to a
                // pet that has already been saved.
                PetProfileStore.saveProfile(profile)
                PetProfileStore.setCurrent(profile.id)
                Toast.makeText(requireContext(), R.string.intake_saved, Toast.LENGTH_SHORT).show()
                // The host is read before dismiss(), since the activity reference is not used
                // after the fragment is removed. With a host other than MainActivity, nothing is
                // reloaded.
                val host = activity as? MainActivity
                dismiss()
                // Rebuilding the open tab makes it show the pet that was just made current.
                host?.reloadCurrentTab()
            }
        }
        return dialog
    }

    companion object {
        const val TAG = "pet_intake"

        /**
         * Each call creates and shows a new dialog under TAG. It does not look for one already
         * showing.
         */
        fun showAlways(fragmentManager: FragmentManager) = PetProfileIntakeDialog().show(fragmentManager, TAG)
    }
}
