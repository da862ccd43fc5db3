/*
 * Checks the calculator tab for a 4.2 kg pet: the feeding and water gauges, the sterilized
 * adjustment, the activity warning, the BCS verdict, starting a food switch and saving archives. A
 * separate test covers the pure rules in PetNutritionStore. The click helper presses several
 * controls in order and idles after each one, so a segment can be selected before its buttons are
 * used.
 */
package com.ralrorix.petinfohelper

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.ralrorix.petinfohelper.util.HealthCheckStore
import com.ralrorix.petinfohelper.util.PetNutritionStore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class CalcFlowTest {

    private fun text(main: android.app.Activity, id: Int) = main.findViewById<TextView>(id).text.toString()

    /**
     * The order of the ids matters. For example, the switch segment has to be shown before its
     * start button is pressed.
     */
    private fun click(main: android.app.Activity, vararg ids: Int) = ids.forEach {
        main.findViewById<View>(it).performClick()
        TestUi.idle()
    }

    @Test
    fun feedWaterBcsSwitchAndArchives() {
        val pet = TestUi.pet(weightKg = 4.2f)
        val main = TestUi.main()
        main.selectTab(R.id.tab_calc)
        val feed = text(main, R.id.tv_calc_gauge_title)
        // 126 g fits 30 g per kg at 4.2 kg. Choosing sterilized lowers it to 113, about 0.9 × 126.
        // The same ratios give 162 and 146 for 5.4 kg below.
        assertTrue(feed, feed.contains("4.2 kg") && feed.contains("126g"))
        click(main, R.id.chip_sterilized_yes)
        assertTrue(text(main, R.id.tv_calc_gauge_title).contains("113g"))

        click(main, R.id.seg_calc_water)
        assertTrue(text(main, R.id.tv_calc_gauge_title).contains("231ml"))
        val activity = main.findViewById<View>(R.id.w_trs_calc_activity)
        // Eight presses on the activity stepper push the walk load past the advised limit, which
        // the gauge subtitle reports.
        repeat(8) { activity.findViewById<View>(R.id.btn_stepper_plus).performClick() }
        assertTrue(text(main, R.id.tv_calc_gauge_sub).contains("超出建议上限"))

        click(main, R.id.seg_calc_bcs)
        // Child index 7 is the eighth score, so the archive rows below read "BCS 8".
        main.findViewById<LinearLayout>(R.id.ll_bcs_selector).getChildAt(7).performClick()
        assertTrue(text(main, R.id.tv_bcs_verdict).startsWith("肥胖风险"))

        click(main, R.id.seg_calc_switch, R.id.btn_trs_calc_food_start)
        assertEquals(main.getString(R.string.trs_calc_food_started, 1), TestUi.toast())
        // Day 1 of the 7-day switch shows 25% of the new food.
        assertTrue(text(main, R.id.tv_calc_gauge_title).contains("25%"))
        assertTrue(text(main, R.id.tv_food_switch_status).contains("第 1 / 7 天"))

        val before = HealthCheckStore.getCalcArchives(pet.id).size
        // Saving twice adds two archives, so identical saves are not merged.
        click(main, R.id.btn_save_calc_archive, R.id.btn_save_calc_archive)
        assertEquals(before + 2, HealthCheckStore.getCalcArchives(pet.id).size)
        assertEquals(2, TestUi.texts(main.findViewById(R.id.ll_calc_archives)).count { it.text.contains("kg · 体况 BCS 8") })
    }

    @Test
    fun foodSwitchNeedsAPet() {
        val main = TestUi.main()
        main.selectTab(R.id.tab_calc)
        // With no current pet, starting a food switch only shows the not-logged-in toast.
        click(main, R.id.btn_trs_calc_food_start)
        assertEquals(main.getString(R.string.trs_g_mine_not_login), TestUi.toast())
    }

    @Test
    fun nutritionRules() {
        assertEquals(162, PetNutritionStore.suggestDailyGrams(5.4f, 30, false))
        assertEquals(170, PetNutritionStore.suggestDailyGrams(5.4f, 60, false))
        assertEquals(146, PetNutritionStore.suggestDailyGrams(5.4f, 30, true))

        // With 4 kg and 18 months, 60 minutes passes and 61 warns. The limit drops below 31 for 4
        // months, below 46 for 2 kg, and below 31 when the third argument is 60.
        assertNull(PetNutritionStore.walkLoadWarning(4f, 18, 0, 60))
        assertNotEquals(null, PetNutritionStore.walkLoadWarning(4f, 18, 0, 61))
        assertNotEquals(null, PetNutritionStore.walkLoadWarning(4f, 4, 0, 31))
        assertNotEquals(null, PetNutritionStore.walkLoadWarning(2f, 18, 0, 46))
        assertNotEquals(null, PetNutritionStore.walkLoadWarning(4f, 18, 60, 31))

        // The index is -1 before any start, 0 on the start day, and counts whole days after that,
        // so two days later it reads 2.
        assertEquals(-1, PetNutritionStore.foodSwitchDayIndex("p"))
        PetNutritionStore.startFoodSwitch("p")
        assertEquals(0, PetNutritionStore.foodSwitchDayIndex("p"))
        assertEquals(2, PetNutritionStore.foodSwitchDayIndex("p", System.currentTimeMillis() + TimeUnit.DAYS.toMillis(2)))
    }
}
