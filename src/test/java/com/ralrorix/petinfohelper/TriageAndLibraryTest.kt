/*
 * Robolectric tests drive three toolbox screens (emergency triage, toxin lookup and care library)
 * purely through visible text. Each screen is opened by clicking its tool pill on a fresh main
 * activity and then building the activity from the intent that click started. Topic rows are
 * picked out by their " · 猫" or " · 犬" text, and searching types into the screen's first EditText.
 * The tests check filtering, that the evaluated urgency changes with answers, that a saved case
 * reaches the agenda tab, and library read, favourite and stored-read state.
 */
package com.ralrorix.petinfohelper

import android.view.View
import android.widget.EditText
import com.ralrorix.petinfohelper.data.TriageUrgency
import com.ralrorix.petinfohelper.ui.toolbox.CareLibraryActivity
import com.ralrorix.petinfohelper.ui.toolbox.EmergencyTriageActivity
import com.ralrorix.petinfohelper.ui.toolbox.ToxinActivity
import com.ralrorix.petinfohelper.util.HealthCheckStore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class TriageAndLibraryTest {

    private fun topicRows(root: View) = TestUi.texts(root).filter { it.text.contains(" · 猫") || it.text.contains(" · 犬") }

    private fun search(root: View, q: String) = TestUi.views(root).filterIsInstance<EditText>().first().setText(q)

    /**
     * Takes the intent the pill click started and runs the full activity lifecycle on it with
     * setup(), so the returned screen is ready to tap.
     */
    private fun <T : android.app.Activity> open(pill: Int, type: Class<T>): T {
        val main = TestUi.main()
        main.findViewById<View>(pill).performClick()
        return Robolectric.buildActivity(type, shadowOf(main).nextStartedActivity).setup().get()
    }

    @Test
    fun triageFiltersEvaluatesAndRecordsACase() {
        TestUi.pet()
        val root = TestUi.root(open(R.id.pill_tool_triage, EmergencyTriageActivity::class.java))
        TestUi.tap(root, "中毒急救")
        assertEquals(3, topicRows(root).size)
        // Resets the category to "全部" so that the search count below depends only on the query.
        TestUi.tap(root, "全部")
        search(root, "猫咪")
        assertEquals(2, topicRows(root).size)
        search(root, "zzzz")
        assertTrue(TestUi.has(root, root.context.getString(R.string.triage_empty)))

        // An empty query shows the full list again, so the "频繁呕吐" row can be tapped.
        search(root, "")
        TestUi.tap(root, "频繁呕吐")
        TestUi.tap(root, root.context.getString(R.string.triage_evaluate))
        assertTrue(TestUi.has(root, TriageUrgency.SOON_24H.badgeText))
        // Taps the first "yes" answer before evaluating again; this raises the badge from SOON_24H
        // to EMERGENCY.
        TestUi.find(root, root.context.getString(R.string.triage_yes)).performClick()
        TestUi.tap(root, root.context.getString(R.string.triage_evaluate))
        assertTrue(TestUi.has(root, TriageUrgency.EMERGENCY.badgeText))
        assertTrue(TestUi.has(root, "高频呕吐或吐血"))

        TestUi.tap(root, root.context.getString(R.string.triage_save_case))
        // A new main activity has to read the saved case back from storage, which shows it
        // outlives the triage screen.
        val main = TestUi.main()
        main.selectTab(R.id.tab_agenda)
        assertTrue(TestUi.has(main.findViewById(R.id.ll_medical_cases), "频繁呕吐"))
    }

    @Test
    fun toxinSearchFindsLily() {
        val root = TestUi.root(open(R.id.pill_tool_toxin, ToxinActivity::class.java))
        search(root, "百合")
        assertEquals(1, topicRows(root).size)
        topicRows(root).first().performClick()
        TestUi.tap(root, root.context.getString(R.string.triage_evaluate))
        assertTrue(TestUi.has(root, TriageUrgency.EMERGENCY.badgeText))
    }

    @Test
    fun libraryFiltersMarksReadAndTogglesFavourite() {
        val root = TestUi.root(open(R.id.pill_tool_library, CareLibraryActivity::class.java))
        TestUi.tap(root, "狗狗照顾")
        val rows = TestUi.texts(root).filter { it.text.startsWith("助手·") }
        assertEquals(3, rows.size)
        // For example, a row "X · 狗狗照顾" yields the title X.
        val title = rows.first().text.split(" · ").first()
        rows.first().performClick()
        TestUi.idle()
        assertTrue(TestUi.find(root, title + " · 狗狗照顾").text.endsWith("已读"))
        TestUi.tap(root, root.context.getString(R.string.library_favorite))
        assertTrue(TestUi.find(root, title + " · 狗狗照顾").text.contains("★"))
        TestUi.tap(root, root.context.getString(R.string.library_unfavorite))
        assertFalse(TestUi.find(root, title + " · 狗狗照顾").text.contains("★"))
        // Only the one article opened above should be counted as read.
        assertEquals(1, HealthCheckStore.getReadArticleIds().size)
    }
}
