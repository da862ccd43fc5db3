/*
 * Exercises the pet and data cards on the profile tab: the check-in summary, renaming the pet, the
 * cloud sync card, clearing the starter data and the role picker. Each test seeds state through
 * TestUi.pet or the stores, builds a fresh MainActivity, and switches tabs to make the fragments
 * reload from storage. The click helper idles after pressing, and sync steps advance the main
 * looper by 5 s so that the delayed work finishes.
 */
package com.ralrorix.petinfohelper

import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.ralrorix.petinfohelper.data.CareSchedule
import com.ralrorix.petinfohelper.data.HealthCheckRecord
import com.ralrorix.petinfohelper.ui.main.MainActivity
import com.ralrorix.petinfohelper.util.HealthCheckStore
import com.ralrorix.petinfohelper.util.PetLocalStore
import com.ralrorix.petinfohelper.util.PetProfileStore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class ProfilePetTest {

    private fun text(main: MainActivity, id: Int) = main.findViewById<TextView>(id).text.toString()

    private fun click(main: MainActivity, id: Int) {
        main.findViewById<View>(id).performClick()
        TestUi.idle()
    }

    @Test
    fun petNameAndCheckInSummary() {
        val pet = TestUi.pet()
        // Two daily-cycle schedules are added so that both can be checked in from the agenda.
        listOf("a", "b").forEach { PetProfileStore.addSchedule(CareSchedule(it, pet.id, "CLEAN", "护理$it", 0L, 7)) }
        val main = TestUi.main()
        main.selectTab(R.id.tab_agenda)
        // Each tap checks in the first "打卡完成" row that is still visible, and the two taps together
        // cover both schedules.
        repeat(2) { TestUi.tap(main.findViewById(R.id.ll_trs_ag_care_list), "打卡完成") }
        main.selectTab(R.id.tab_profile)
        // The summary is formatted with the arguments 2 and 1 after the two check-ins.
        assertEquals(main.getString(R.string.profile_pet_summary, 2, 1), text(main, R.id.tv_pet_summary))

        // Spaces around the name are trimmed when it is saved, and the field is rewritten with the
        // trimmed name.
        main.findViewById<EditText>(R.id.et_pet_name).setText(" Momo ")
        click(main, R.id.btn_save_pet_name)
        assertEquals("Momo", text(main, R.id.et_pet_name))
        // A name of only spaces is refused with a toast, so the previous name stays in place.
        main.findViewById<EditText>(R.id.et_pet_name).setText("  ")
        click(main, R.id.btn_save_pet_name)
        assertEquals(main.getString(R.string.profile_pet_name_empty), TestUi.toast())
        main.selectTab(R.id.tab_toolbox)
        // The toolbox pet bar shows the renamed pet after switching tabs.
        assertTrue(TestUi.has(TestUi.root(main), main.getString(R.string.trs_cmd_pet_fmt, "Momo")))
    }

    @Test
    fun syncCardPushesPendingChecks() {
        val none = TestUi.mine()
        // Without a pet, sync finishes as degraded once the delayed work has run.
        click(none, R.id.btn_sync_now)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        assertEquals(none.getString(R.string.sync_degraded), TestUi.toast())

        val pet = TestUi.pet()
        // A newly saved check counts as pending until the sync pushes it.
        HealthCheckStore.saveCheck(HealthCheckRecord("new", pet.id, 1L, "cat", 18, 80, "LOW", 16, 16, 16, 16, 16))
        val main = TestUi.mine()
        assertTrue(text(main, R.id.tv_sync_status).contains("待同步 1 条"))
        val checks = HealthCheckStore.getChecks(pet.id).size
        click(main, R.id.btn_sync_now)
        // The sync button stays disabled until the delayed work completes.
        assertFalse(main.findViewById<View>(R.id.btn_sync_now).isEnabled)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        assertTrue(main.findViewById<View>(R.id.btn_sync_now).isEnabled)
        assertTrue(text(main, R.id.tv_sync_status).contains("待同步 0 条"))
        main.selectTab(R.id.tab_toolbox)
        main.selectTab(R.id.tab_profile)
        // The care rate is only refreshed when the tab reloads, so the test switches away and back
        // before reading it.
        assertEquals("$checks/$checks", text(main, R.id.tv_mine_care_rate))
    }

    @Test
    fun clearDemoRemovesStarterData() {
        val pet = TestUi.pet()
        val main = TestUi.mine()
        // The seeded pet starts with three health checks.
        assertEquals("3次", text(main, R.id.tv_mine_health_count))
        // Opening the agenda seeds the courses and prep items that clearing is expected to remove.
        main.selectTab(R.id.tab_agenda)
        assertFalse(PetLocalStore.getCourses(pet.id).isEmpty() || PetLocalStore.getPrepItems(pet.id, "TRAVEL").isEmpty())
        main.selectTab(R.id.tab_profile)
        click(main, R.id.ll_starter_clear_row)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        TestUi.idle()
        assertEquals("0次", text(main, R.id.tv_mine_health_count))
        assertTrue(PetLocalStore.getCourses(pet.id).isEmpty())
        // Clearing empties the prep items of every scene, not only TRAVEL.
        assertTrue(listOf("CLINIC", "NEWBIE", "TRAVEL").all { PetLocalStore.getPrepItems(pet.id, it).isEmpty() })
        main.selectTab(R.id.tab_toolbox)
        // With no checks left, the toolbox badge falls back to its waiting-for-first-check text.
        assertEquals("等待首次自评", text(main, R.id.tv_tb_risk_badge))
    }

    @Test
    fun walkerRoleStaysHighlighted() {
        val main = TestUi.mine()
        val white = main.getColor(R.color.white)
        // The admin card starts highlighted, which shows as white text.
        assertEquals(white, main.findViewById<TextView>(R.id.card_role_admin).currentTextColor)
        click(main, R.id.card_role_walker)
        assertEquals(main.getString(R.string.profile_synced), TestUi.toast())
        val again = TestUi.mine()
        listOf(R.id.card_role_admin, R.id.card_role_member, R.id.card_role_walker, R.id.card_role_boarder).forEach {
            // After walker is picked, a fresh activity highlights only the walker card, so the
            // choice is saved.
            assertEquals(it == R.id.card_role_walker, again.findViewById<TextView>(it).currentTextColor == white)
        }
    }
}
