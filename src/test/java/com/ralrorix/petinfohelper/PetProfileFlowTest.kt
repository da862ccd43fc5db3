/*
 * Creates pets through the pet switcher and the intake dialog, then switches between them. intake
 * opens the picker, picks its last entry to open PetProfileIntakeDialog, fills the name, age and
 * weight, and can choose dog. It confirms and returns the dialog so the caller can check whether
 * it stayed open. The test checks the default pet bar, the empty agenda state, the refusal of a
 * blank name, species and order in PetProfileStore, and which pet becomes current.
 */
package com.ralrorix.petinfohelper

import android.view.View
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.ralrorix.petinfohelper.ui.main.MainActivity
import com.ralrorix.petinfohelper.ui.profile.PetProfileIntakeDialog
import com.ralrorix.petinfohelper.util.PetProfileStore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class PetProfileFlowTest {

    private fun openPicker(main: MainActivity): AlertDialog {
        main.findViewById<View>(R.id.btn_pet_bar_switch).performClick()
        TestUi.idle()
        return ShadowDialog.getLatestDialog() as AlertDialog
    }

    private fun intake(main: MainActivity, name: String, dog: Boolean = false, age: String = "", weight: String = ""): AlertDialog {
        val picker = openPicker(main)
        // The last picker entry opens the intake dialog, and earlier entries pick existing pets.
        picker.listView.performItemClick(null, picker.listView.count - 1, 0)
        TestUi.idle()
        // The dialog is reached through its fragment tag because it is shown as a DialogFragment,
        // not a plain dialog.
        val dialog = (main.supportFragmentManager.findFragmentByTag(PetProfileIntakeDialog.TAG) as DialogFragment).dialog as AlertDialog
        dialog.findViewById<EditText>(R.id.et_intake_name)!!.setText(name)
        dialog.findViewById<EditText>(R.id.et_intake_age)!!.setText(age)
        dialog.findViewById<EditText>(R.id.et_intake_weight)!!.setText(weight)
        if (dog) dialog.findViewById<View>(R.id.rb_intake_dog)!!.performClick()
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        TestUi.idle()
        return dialog
    }

    @Test
    fun createTwoPetsThenPickTheFirst() {
        val main = TestUi.main()
        assertTrue(TestUi.has(TestUi.root(main), main.getString(R.string.trs_cmd_pet_default)))
        main.selectTab(R.id.tab_agenda)
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.empty_state_panel).visibility)
        main.selectTab(R.id.tab_toolbox)

        // A blank name is refused with a toast, the dialog stays open and nothing is saved, so it
        // is dismissed by hand.
        val blank = intake(main, "  ")
        assertEquals(main.getString(R.string.intake_name_empty), TestUi.toast())
        assertTrue(blank.isShowing)
        assertTrue(PetProfileStore.pets.isEmpty())
        blank.dismiss()

        intake(main, "Mimi", age = "18", weight = "4.2")
        intake(main, "Lucky", dog = true)
        // Pets keep their creation order, and cat is used unless dog is clicked.
        assertEquals(listOf("cat", "dog"), PetProfileStore.pets.map { it.species })
        // A newly created pet becomes current, which is why the bar shows Lucky.
        assertTrue(TestUi.has(TestUi.root(main), main.getString(R.string.trs_cmd_pet_fmt, "Lucky")))

        val picker = openPicker(main)
        // Entry 0 is the first pet created, and choosing it restores Mimi with her 4.2 kg weight.
        picker.listView.performItemClick(null, 0, 0)
        TestUi.idle()
        assertTrue(TestUi.has(TestUi.root(main), main.getString(R.string.trs_cmd_pet_fmt, "Mimi")))
        assertEquals(4.2f, PetProfileStore.currentProfile!!.weightKg)
        main.selectTab(R.id.tab_agenda)
        // With a current pet, the agenda hides its empty-state panel.
        assertEquals(View.GONE, main.findViewById<View>(R.id.empty_state_panel).visibility)
    }
}
