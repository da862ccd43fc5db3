/*
 * Runs the home health self-check through its real screens and then exercises the report page.
 * selfCheck starts at the toolbox button, builds the check activity from the recorded intent,
 * answers each dimension, fills the temperature and submits. It then builds the report activity,
 * or returns null when no report was started. The tests check the risk badges, stored scores and
 * suggestions, refusal of an incomplete form, and the report actions: copy, resync and importing
 * suggestions as care schedules.
 */
package com.ralrorix.petinfohelper

import android.content.ClipboardManager
import android.content.Context
import android.os.Looper
import android.widget.EditText
import android.widget.TextView
import com.ralrorix.petinfohelper.data.HealthDimension
import com.ralrorix.petinfohelper.ui.toolbox.HealthReportDetailActivity
import com.ralrorix.petinfohelper.ui.toolbox.HomeHealthCheckActivity
import com.ralrorix.petinfohelper.util.HealthCheckStore
import com.ralrorix.petinfohelper.util.PetProfileStore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class HealthCheckFlowTest {

    /** Answers each dimension with the picked option through the start button, and submits. */
    private fun selfCheck(pick: (HealthDimension) -> String?, temp: String = ""): HealthReportDetailActivity? {
        val main = TestUi.main()
        main.findViewById<android.view.View>(R.id.btn_tb_start_health).performClick()
        // Robolectric only records the started intent, so the check screen is built and set up by
        // hand from that intent.
        val check = Robolectric.buildActivity(HomeHealthCheckActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        val root = TestUi.root(check)
        HealthDimension.ALL.forEach { dim -> pick(dim)?.let { TestUi.tap(root, it) } }
        // The temperature field is found by its hint, so the first EditText carrying that hint
        // gets the text.
        TestUi.views(root).filterIsInstance<EditText>().first { it.hint == check.getString(R.string.check_temp_hint) }.setText(temp)
        TestUi.tap(root, check.getString(R.string.check_submit))
        // A refused submit starts no activity, so the helper returns null instead of a report.
        val next = shadowOf(check).nextStartedActivity ?: return null
        return Robolectric.buildActivity(HealthReportDetailActivity::class.java, next).setup().get()
    }

    @Test
    fun answersGiveReportsAndBlankIsRefused() {
        val pet = TestUi.pet()
        // These titles are listed in the order of HealthDimension.ALL and are indexed by each
        // dimension's position.
        val best = listOf("主动清盘", "饮水规律", "敏捷活跃", "柔顺洁净", "成形顺畅")
        val good = selfCheck({ best[HealthDimension.ALL.indexOf(it)] }, "38.5")!!
        assertTrue(good.findViewById<TextView>(R.id.tv_report_risk_badge).text.contains("低风险"))
        // getChecks returns the newest record first, and all best answers score 100.
        assertEquals(100, HealthCheckStore.getChecks(pet.id).first().totalScore)

        // Choosing the lowest-scoring option in every dimension gives high risk and five
        // suggestions.
        val bad = selfCheck({ dim -> dim.options.minBy { it.score }.title })!!
        assertTrue(bad.findViewById<TextView>(R.id.tv_report_risk_badge).text.contains("高风险"))
        assertEquals(5, HealthCheckStore.getChecks(pet.id).first().suggestions.size)

        val before = HealthCheckStore.getChecks(pet.id).size
        // The last dimension is left unanswered, so submitting shows check_unanswered and stores
        // no record.
        selfCheck({ dim -> if (dim == HealthDimension.ALL.last()) null else dim.options.first().title })
        assertEquals(org.robolectric.RuntimeEnvironment.getApplication().getString(R.string.check_unanswered), TestUi.toast())
        assertEquals(before, HealthCheckStore.getChecks(pet.id).size)
    }

    @Test
    fun reportCopiesResyncsAndImportsCare() {
        val pet = TestUi.pet()
        // Demo seeding gives the pet at least one stored check to open in the report.
        HealthCheckStore.ensureDemoSeeded(pet.id, pet.species, pet.ageMonths)
        val rec = HealthCheckStore.getChecks(pet.id).first()
        val report = Robolectric.buildActivity(
            HealthReportDetailActivity::class.java, HealthReportDetailActivity.intent(TestUi.main(), rec.id)
        ).setup().get()

        report.findViewById<android.view.View>(R.id.btn_report_copy).performClick()
        val clip = (report.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!
        // The copied summary has six lines once trailing whitespace is trimmed.
        assertEquals(6, clip.getItemAt(0).text.trimEnd().lines().size)

        report.findViewById<android.view.View>(R.id.btn_report_resync).performClick()
        // Resync finishes on delayed main-looper tasks, and advancing 10 s runs them before the
        // receipt is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10))
        val receipt = report.findViewById<TextView>(R.id.tv_report_receipt).text.toString()
        assertTrue(receipt, receipt.contains("已同步") && receipt.contains("HLT-"))

        val before = PetProfileStore.getSchedules(pet.id).size
        report.findViewById<android.view.View>(R.id.btn_report_import_care).performClick()
        // Import adds one care schedule per suggestion, and a fresh MainActivity lists each of
        // them on the agenda.
        assertEquals(before + rec.suggestions.size, PetProfileStore.getSchedules(pet.id).size)
        val main = TestUi.main()
        main.selectTab(R.id.tab_agenda)
        rec.suggestions.forEach { assertTrue(TestUi.has(main.findViewById(R.id.ll_trs_ag_care_list), it.title)) }
    }
}
