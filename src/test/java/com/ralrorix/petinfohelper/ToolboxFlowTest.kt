/*
 * Checks the toolbox home for a seeded pet. It reads the risk badge and the three trend bars,
 * checks which activity each tool pill starts, and applies a breed care plan, which adds schedules
 * and jumps to the agenda. The calculator pill swaps the fragment in place instead of starting an
 * activity. A second test shows that the breed plan is refused with a toast when no pet is
 * current.
 */
package com.ralrorix.petinfohelper

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.ralrorix.petinfohelper.ui.toolbox.AgendaFragment
import com.ralrorix.petinfohelper.ui.toolbox.CalcFragment
import com.ralrorix.petinfohelper.ui.toolbox.CareLibraryActivity
import com.ralrorix.petinfohelper.ui.toolbox.EmergencyTriageActivity
import com.ralrorix.petinfohelper.ui.toolbox.ToxinActivity
import com.ralrorix.petinfohelper.util.PetProfileStore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class ToolboxFlowTest {

    @Test
    fun seededPetShowsScoreToolsAndBreedPlan() {
        val pet = TestUi.pet()
        val main = TestUi.main()
        // Seeded checks for the pet put the badge at low risk.
        assertTrue(main.findViewById<TextView>(R.id.tv_tb_risk_badge).text.contains("低风险"))
        val bars = main.findViewById<LinearLayout>(R.id.ll_tb_trend_bars)
        // One bar per seeded check, and the third bar shows a score of 93.
        assertEquals(3, bars.childCount)
        assertTrue(TestUi.has(bars.getChildAt(2), "93"))

        // Each pill starts an activity, and its class name is read from the next recorded intent,
        // in the order of the pills.
        val started = listOf(R.id.pill_tool_triage, R.id.pill_tool_toxin, R.id.pill_tool_library).map {
            main.findViewById<View>(it).performClick()
            shadowOf(main).nextStartedActivity.component!!.className
        }
        assertEquals(listOf(EmergencyTriageActivity::class, ToxinActivity::class, CareLibraryActivity::class).map { it.java.name }, started)

        main.findViewById<View>(R.id.btn_trs_tb_breed).performClick()
        TestUi.idle()
        val picker = ShadowDialog.getLatestDialog() as AlertDialog
        // Picking the first breed adds its care plan as schedules for the current pet.
        picker.listView.performItemClick(null, 0, 0)
        TestUi.idle()
        val added = PetProfileStore.getSchedules(pet.id)
        assertTrue(added.isNotEmpty())
        // The toast reports how many schedules were added.
        assertEquals(main.getString(R.string.trs_breed_care_done, added.size), TestUi.toast())
        // Applying the plan switches to the agenda, which lists the new schedules.
        assertTrue(main.supportFragmentManager.findFragmentById(R.id.main_container) is AgendaFragment)
        assertTrue(TestUi.has(main.findViewById(R.id.ll_trs_ag_care_list), added.first().title))

        main.selectTab(R.id.tab_toolbox)
        main.findViewById<View>(R.id.pill_tool_calc).performClick()
        // The calculator opens as a fragment in main_container, not as a new activity.
        assertTrue(main.supportFragmentManager.findFragmentById(R.id.main_container) is CalcFragment)
    }

    @Test
    fun breedPlanNeedsAPet() {
        val main = TestUi.main()
        main.findViewById<View>(R.id.btn_trs_tb_breed).performClick()
        // With no current pet, the breed button only shows the not-logged-in toast.
        assertEquals(main.getString(R.string.trs_g_mine_not_login), TestUi.toast())
    }
}
