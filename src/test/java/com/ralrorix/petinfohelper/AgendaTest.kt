/*
 * Drives the agenda tab end to end under Robolectric. The first test adds a preset care item, taps
 * calendar cells to read due-date toasts, checks the item in and restarts it, doses medication
 * courses, and edits the prep checklists. The second test calls PetLocalStore directly to check
 * dose counting and case ordering. The helpers handle month navigation, reading the texts of a
 * container and filling a prompt dialog. Every step reads the shared stores that TestUi.pet fills,
 * and it idles the main looper after clicks so that the UI refreshes before the next assertion.
 */
package com.ralrorix.petinfohelper

import android.graphics.Paint
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.ralrorix.petinfohelper.data.PetMedCourse
import com.ralrorix.petinfohelper.data.PetMedicalCase
import com.ralrorix.petinfohelper.ui.main.MainActivity
import com.ralrorix.petinfohelper.ui.widget.PetCalendarView
import com.ralrorix.petinfohelper.util.PetLocalStore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class AgendaTest {

    /**
     * Clicks "next" at most once, so the target day must fall in the shown month or the one after
     * it. The view is then laid out 700 px wide and split into a grid of 7 columns by 6 rows, with
     * Sunday as column 0. The tap goes to the centre of the target cell. Example: if the 1st is a
     * Tuesday, DAY_OF_WEEK is 3, so first is 2. Day 15 is then cell 16, which is column 2 and row
     * 2, so x = 2.5 × 100 = 250.
     */
    private fun tapDay(main: MainActivity, day: Calendar) {
        val view = main.findViewById<PetCalendarView>(R.id.view_care_calendar)
        val title = main.findViewById<TextView>(R.id.tv_cal_month_title)
        val wanted = "${day.get(Calendar.YEAR)}年${day.get(Calendar.MONTH) + 1}月"
        if (title.text != wanted) main.findViewById<View>(R.id.btn_cal_next).performClick()
        assertEquals(wanted, title.text)
        // The view has no size until it is measured and laid out. A raw height spec of 0 is
        // UNSPECIFIED, so the view picks its own height, and the cell rows are computed from that
        // height.
        view.measure(View.MeasureSpec.makeMeasureSpec(700, View.MeasureSpec.EXACTLY), 0)
        view.layout(0, 0, view.measuredWidth, view.measuredHeight)
        val first = (day.clone() as Calendar).apply { set(Calendar.DAY_OF_MONTH, 1) }.get(Calendar.DAY_OF_WEEK) - 1
        val cell = first + day.get(Calendar.DAY_OF_MONTH) - 1
        val x = (cell % 7 + 0.5f) * view.width / 7
        val y = (cell / 7 + 0.5f) * view.height / 6
        val now = SystemClock.uptimeMillis()
        // Only an ACTION_UP event is sent, with no ACTION_DOWN before it, so the test relies on
        // the calendar reacting to the up event alone.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0))
    }

    /**
     * Returns the strings of the visible TextViews anywhere under the container, in depth-first
     * order.
     */
    private fun list(main: MainActivity, id: Int) = TestUi.texts(main.findViewById<LinearLayout>(id)).map { it.text.toString() }

    /**
     * Opens the prompt dialog through the button, types into its first EditText and confirms, then
     * idles so that the list rebuilds.
     */
    private fun dialogInput(main: MainActivity, buttonId: Int, text: String) {
        main.findViewById<View>(buttonId).performClick()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        TestUi.views(dialog.window!!.decorView).filterIsInstance<EditText>().first().setText(text)
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        TestUi.idle()
    }

    @Test
    fun careCalendarCoursesAndPacking() {
        TestUi.pet()
        val main = TestUi.main()
        main.selectTab(R.id.tab_agenda)
        val now = Calendar.getInstance()
        assertEquals("${now.get(Calendar.YEAR)}年${now.get(Calendar.MONTH) + 1}月", main.findViewById<TextView>(R.id.tv_cal_month_title).text)

        main.findViewById<View>(R.id.btn_trs_ag_add).performClick()
        val presets = ShadowDialog.getLatestDialog() as AlertDialog
        // Position 2 must be the ear-cleaning preset with a 7-day interval, because the due-day
        // toast below expects 耳道清洁 on today plus 7.
        presets.listView.performItemClick(null, 2, 0)
        TestUi.idle()
        assertEquals(main.getString(R.string.trs_ag_added), TestUi.toast())
        val root = TestUi.root(main)
        assertTrue(list(main, R.id.ll_trs_ag_care_list).any { it.startsWith("下次：") })
        val due = Calendar.getInstance().apply { add(Calendar.DAY_OF_MONTH, 7) }
        tapDay(main, due)
        assertEquals("${due.get(Calendar.MONTH) + 1}月${due.get(Calendar.DAY_OF_MONTH)}日 到期：耳道清洁", TestUi.toast())
        // Taps a neighbouring day: the day before, or the day after when the due date is the 1st.
        // This keeps the tap inside the month already shown, since tapDay can only move forward.
        tapDay(main, (due.clone() as Calendar).apply { add(Calendar.DAY_OF_MONTH, if (get(Calendar.DAY_OF_MONTH) > 1) -1 else 1) })
        assertTrue(TestUi.toast()!!.endsWith("暂无到期护理项"))

        // Checking the item in moves it under the 已完成 filter, and 重启 takes it out of that filter
        // again.
        TestUi.tap(root, "打卡完成")
        TestUi.tap(main.findViewById(R.id.ll_care_filters), "已完成")
        assertTrue(list(main, R.id.ll_trs_ag_care_list).contains("耳道清洁"))
        TestUi.tap(root, "重启")
        assertFalse(list(main, R.id.ll_trs_ag_care_list).contains("耳道清洁"))

        // The course seeded on opening the agenda starts at 2 of 7, so five doses bring it to 7/7
        // and mark it 已完结.
        assertTrue(TestUi.has(root, "进度：2 / 7 次"))
        repeat(5) { TestUi.tap(root, "+1 服药") }
        assertTrue(TestUi.has(root, "进度：7 / 7 次") && TestUi.has(root, "已完结"))
        // A named course adds a fresh 0/14 entry. The blank name is refused, which leaves exactly
        // two progress rows.
        dialogInput(main, R.id.btn_add_med_course, "耳肤灵")
        dialogInput(main, R.id.btn_add_med_course, "  ")
        assertTrue(TestUi.has(root, "进度：0 / 14 次"))
        assertEquals(2, list(main, R.id.ll_med_courses).count { it.startsWith("进度") })

        main.findViewById<View>(R.id.seg_agenda_prep).performClick()
        // The ☐ rows are checkbox glyphs, not item names, so they are dropped before the seeded
        // items are picked.
        val seeded = list(main, R.id.ll_prep_list).filter { it != "☐" }
        assertTrue(seeded.isNotEmpty())
        (TestUi.find(main.findViewById(R.id.ll_prep_list), seeded.first()).parent as View).performClick()
        val struck = TestUi.find(main.findViewById(R.id.ll_prep_list), seeded.first())
        assertTrue(struck.paintFlags and Paint.STRIKE_THRU_TEXT_FLAG != 0)
        dialogInput(main, R.id.btn_add_prep_item, "伊丽莎白圈")
        assertEquals("伊丽莎白圈", list(main, R.id.ll_prep_list).last())
        // Switching to the 外出就医 scene shows a different list without the custom item, so prep
        // items belong to one scene.
        TestUi.tap(main.findViewById(R.id.ll_prep_scenes), "外出就医")
        assertFalse(list(main, R.id.ll_prep_list).contains("伊丽莎白圈"))
        assertTrue(list(main, R.id.ll_prep_list).size > 1)
    }

    @Test
    fun courseDosesAndCaseOrder() {
        // After the course reaches its end, a third dose leaves the taken count at 2 with finished
        // set to true.
        PetLocalStore.addCourse(PetMedCourse("c", "p", "d", "x", 1, 2, 0L, 0, false))
        PetLocalStore.takeCourseDose("c")
        assertEquals(1 to false, PetLocalStore.getCourses("p").single().let { it.taken to it.finished })
        PetLocalStore.takeCourseDose("c")
        PetLocalStore.takeCourseDose("c")
        assertEquals(2 to true, PetLocalStore.getCourses("p").single().let { it.taken to it.finished })

        // getCases keeps only pet "p" and orders the cases by timestamp with the newest first, so
        // case 2L comes before case 1L.
        PetLocalStore.addCase(PetMedicalCase("old", "p", "a", "", "", "", 1L))
        PetLocalStore.addCase(PetMedicalCase("new", "p", "b", "", "", "", 2L))
        PetLocalStore.addCase(PetMedicalCase("other", "q", "c", "", "", "", 3L))
        assertEquals(listOf("new", "old"), PetLocalStore.getCases("p").map { it.id })
    }
}
