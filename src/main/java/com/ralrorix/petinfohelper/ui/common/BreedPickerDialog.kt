/*
 * Lists the current pet's species' breeds; a tap hands the breed to onPicked and closes. The
 * dialog closes with the lifecycle owner.
 */
package com.ralrorix.petinfohelper.ui.common

import android.content.Context
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.ralrorix.petinfohelper.R
import com.ralrorix.petinfohelper.data.BreedRepository
import com.ralrorix.petinfohelper.util.PetProfileStore

object BreedPickerDialog {
    fun show(context: Context, lifecycleOwner: LifecycleOwner, repository: BreedRepository, onPicked: (String) -> Unit) {
        // The species is read from PetProfileStore each time the dialog opens. With no current
        // pet, the picker lists cat breeds.
        val breeds = repository.breedsOf(PetProfileStore.currentProfile?.species ?: "cat").map { it.name }
        val dialog = AlertDialog.Builder(context)
            .setTitle(R.string.breed_picker_title)
            .setItems(breeds.toTypedArray()) { d, which ->
                d.dismiss()
                // which is the tapped row's index into breeds, the same list that was turned into
                // the item array, so the index always names the shown breed.
                onPicked(breeds[which])
            }
            .setNegativeButton(R.string.common_cancel, null)
            .show()
        // Dismissing on the owner's ON_DESTROY closes the dialog together with its screen instead
        // of leaving it attached to a destroyed owner.
        lifecycleOwner.lifecycle.addObserver(LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_DESTROY) dialog.dismiss()
        })
    }
}
