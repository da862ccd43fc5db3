/*
 * Renders a two-page pet agenda screen: a care page with a month calendar, filterable care
 * schedules and medication courses, and a packing page with per-scene checklists and recent
 * medical cases. `renderContent` seeds default data for the current pet, then runs each bind
 * method. Each bind method clears its container and rebuilds its rows from `PetProfileStore` or
 * `PetLocalStore` on every call. The fields `activeSegment`, `careFilter` and `prepScene` hold UI
 * state between rebuilds. Click handlers either rebind only their own section or call
 * `reloadAndRender()` for a full refresh.
 */
package com.ralrorix.petinfohelper.ui.toolbox

import android.graphics.Paint
import android.graphics.Typeface
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import com.ralrorix.petinfohelper.R
import com.ralrorix.petinfohelper.data.CareSchedule
import com.ralrorix.petinfohelper.data.PetMedCourse
import com.ralrorix.petinfohelper.data.PetPrepItem
import com.ralrorix.petinfohelper.ui.widget.PetCalendarView
import com.ralrorix.petinfohelper.ui.widget.PetPageFragment
import com.ralrorix.petinfohelper.util.PetLocalStore
import com.ralrorix.petinfohelper.util.PetPrepSeeds
import com.ralrorix.petinfohelper.util.PetProfileStore
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.UUID
import java.util.concurrent.TimeUnit

/**
 * 日历 Tab — 横向 Pill 双分页（临床调理 / 出行打包）
 *  · 分页 1 护理打卡 Segmented → 插画 + 月历 + 护理列表 + 新增表单
 *  · 分页 2 出行打包 Segmented → 插画 + 场景切换 + 清单 + 勾选/添加
 */
class AgendaFragment : PetPageFragment() {

    /** 0 = 护理打卡分页 · 1 = 出行打包分页 */
    private var activeSegment = 0
    /** 护理分页筛选：ALL / DUE_SOON / DONE */
    private var careFilter = "ALL"
    /** 备品场景：CLINIC / NEWBIE / TRAVEL */
    private var prepScene = "TRAVEL"

    /**
     * Formats dates for display, such as "下次：" dates and case visit dates; it is not used to match
     * calendar days.
     */
    private val dateFmt = SimpleDateFormat("M月d日", Locale.CHINA)
    /**
     * Gives each timestamp a yyyyMMdd key in the device time zone, so a schedule's day can be
     * compared with a tapped calendar day as a string.
     */
    private val calKeyFmt = SimpleDateFormat("yyyyMMdd", Locale.US)

    override fun layoutRes() = R.layout.fragment_agenda

    /** 切换内层分页：0 = 临床调理，1 = 出行打包。 */
    fun selectMainSegment(index: Int) {
        // Values outside 0..1 are clamped, so 5 selects the packing page and -3 selects the care
        // page.
        activeSegment = index.coerceIn(0, 1)
        // Before the view exists this only stores the index; the next `bindTopSegments` call from
        // `renderContent` applies it.
        view?.let { bindTopSegments(it) }
    }

    override fun renderContent(view: View) {
        // A missing profile gives an empty `babyId`; every bind method treats a blank id as "no
        // data" and shows placeholders.
        val profile = getProfile()
        val babyId = profile?.id.orEmpty()
        // 备品清单按宠物注入种子；药疗程为空时注入默认样例
        if (babyId.isNotBlank()) {
            PetPrepSeeds.ensureForBaby(babyId)
            ensureDefaultCourseIfEmpty(babyId)
        }

        // Every section is bound regardless of the active page; `bindTopSegments` only toggles
        // which panel is visible.
        bindTopSegments(view)
        bindCalendarAndCare(view, babyId)
        bindMedCourses(view, babyId)
        bindPrepAndCases(view, babyId)

        // The empty state is shown only when there is no profile, and its action opens the pet
        // picker.
        setEmptyState(
            getProfile() == null,
            R.drawable.img_empty_bowl,
            R.string.trs_ag_calendar_empty,
            R.string.trs_ag_calendar_hint,
            R.string.pet_bar_create
        ) { openPetPicker() }
    }

    private fun bindTopSegments(view: View) {
        val segCare = view.findViewById<TextView>(R.id.seg_agenda_care)
        val segPrep = view.findViewById<TextView>(R.id.seg_agenda_prep)
        val panelCare = view.findViewById<View>(R.id.panel_agenda_care)
        val panelPrep = view.findViewById<View>(R.id.panel_agenda_prep)

        // Reads `activeSegment` each time it runs, so the click listeners below only need to
        // change the field and call it again.
        fun applySegment() {
            val isCare = activeSegment == 0
            segCare.setBackgroundResource(
                if (isCare) R.drawable.bg_clinical_pill_selected else R.drawable.bg_clinical_pill
            )
            segCare.setTextColor(
                ContextCompat.getColor(
                    requireContext(),
                    if (isCare) R.color.white else R.color.text_primary
                )
            )
            segPrep.setBackgroundResource(
                if (isCare) R.drawable.bg_clinical_pill else R.drawable.bg_clinical_pill_selected
            )
            segPrep.setTextColor(
                ContextCompat.getColor(
                    requireContext(),
                    if (isCare) R.color.text_primary else R.color.white
                )
            )
            // Exactly one of the two panels is visible at a time, and the shared hero slot is
            // rebound with that page's image and texts.
            panelCare.visibility = if (isCare) View.VISIBLE else View.GONE
            panelPrep.visibility = if (isCare) View.GONE else View.VISIBLE
            if (isCare) {
                // 预览插图 · 分页 1 临床护理
                bindHero(view, R.id.hero_agenda, R.drawable.img_tab_promo_agenda, R.string.trs_ag_promo_title, R.string.trs_ag_promo_sub)
            } else {
                // 预览插图 · 分页 2 出行打包
                bindHero(view, R.id.hero_agenda, R.drawable.img_tab_promo_prep, R.string.trs_pr_promo_title, R.string.trs_pr_promo_sub)
            }
        }

        // Applies the current segment immediately, so a value set earlier through
        // `selectMainSegment` takes effect on this bind.
        applySegment()
        segCare.setOnClickListener {
            activeSegment = 0
            applySegment()
        }
        segPrep.setOnClickListener {
            activeSegment = 1
            applySegment()
        }
    }

    // ==================== 分页 1：护理打卡 ====================

    private fun bindCalendarAndCare(view: View, babyId: String) {
        val calendar = view.findViewById<PetCalendarView>(R.id.view_care_calendar)
        val tvMonth = view.findViewById<TextView>(R.id.tv_cal_month_title)
        // Collects the set of days on which any schedule's `nextAt` falls, keyed like `calKeyFmt`,
        // for the calendar to mark.
        val scheduleKeys = getSchedules().map { calKeyFmt.format(Date(it.nextAt)) }.toSet()
        calendar.setMarkedDays(scheduleKeys)
        tvMonth.text = calendar.title()
        view.findViewById<View>(R.id.btn_cal_prev).setOnClickListener {
            calendar.prevMonth(); tvMonth.text = calendar.title()
        }
        view.findViewById<View>(R.id.btn_cal_next).setOnClickListener {
            calendar.nextMonth(); tvMonth.text = calendar.title()
        }
        // The callback's month is zero-based, so it is padded as m + 1: m = 0 and d = 5 give a key
        // ending "0105", matching the `calKeyFmt` output for that day.
        calendar.setOnDateSelected { y, m, d ->
            val key = String.format(Locale.US, "%04d%02d%02d", y, m + 1, d)
            // Reads the schedules again at tap time, so schedules added after this bind are still
            // found.
            val matched = getSchedules().filter {
                calKeyFmt.format(Date(it.nextAt)) == key
            }
            // The toast lists every schedule due that day, joined with "、", or a "nothing due"
            // message when none match.
            val msg = if (matched.isEmpty()) "${m + 1}月${d}日 暂无到期护理项"
            else "${m + 1}月${d}日 到期：" + matched.joinToString("、") { s -> s.title }
            Toast.makeText(requireContext(), msg, Toast.LENGTH_SHORT).show()
        }

        // --- 筛选 Segmented ---
        val filters = listOf("ALL" to "全部待办", "DUE_SOON" to "7日内到期", "DONE" to "已完成")
        val llF = view.findViewById<LinearLayout>(R.id.ll_care_filters)
        // Chips are removed and recreated on each bind, so repeated rebinds do not stack duplicate
        // chips.
        llF.removeAllViews()
        // The chip whose code equals `careFilter` gets the selected pill style; the others get the
        // plain style.
        filters.forEachIndexed { idx, (code, label) ->
            val selected = code == careFilter
            val chip = TextView(requireContext()).apply {
                text = label
                setTextSize(12f); setTypeface(typeface, Typeface.BOLD)
                setPadding(dp(12), dp(6), dp(12), dp(6))
                setBackgroundResource(if (selected) R.drawable.bg_clinical_pill_selected else R.drawable.bg_clinical_pill)
                setTextColor(ContextCompat.getColor(requireContext(), if (selected) R.color.white else R.color.text_primary))
                layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                    // Only chips after the first get a start margin, which leaves 8dp gaps between
                    // chips and none before the first one.
                    if (idx > 0) marginStart = dp(8)
                }
            }
            // Changing the filter reruns this whole method, which rebuilds the chips, the list and
            // the calendar listeners.
            chip.setOnClickListener { careFilter = code; bindCalendarAndCare(view, babyId) }
            llF.addView(chip)
        }

        // --- 护理项列表 ---
        val llList = view.findViewById<LinearLayout>(R.id.ll_trs_ag_care_list)
        val empty = view.findViewById<TextView>(R.id.tv_trs_ag_empty)
        llList.removeAllViews()
        val now = System.currentTimeMillis()
        // Sets the end of the 7-day window; "DUE_SOON" has no lower bound, so an overdue item
        // whose `nextAt` is 3 days ago is also listed.
        val soonEnd = now + TimeUnit.DAYS.toMillis(7)
        val all = getSchedules()
        // "ALL" shows only pending items, earliest due first. "DONE" shows completed items, most
        // recently marked first. Any unknown filter code falls back to the "ALL" behaviour.
        val list = when (careFilter) {
            "DUE_SOON" -> all.filter { !it.done && it.nextAt <= soonEnd }.sortedBy { it.nextAt }
            "DONE" -> all.filter { it.done }.sortedByDescending { it.lastAt }
            else -> all.filter { !it.done }.sortedBy { it.nextAt }
        }
        // The empty hint reflects only the filtered list, so it can show while other filters still
        // have items.
        empty.visibility = if (list.isEmpty()) View.VISIBLE else View.GONE
        list.forEach { s ->
            val row = LinearLayout(requireContext()).apply {
                orientation = LinearLayout.HORIZONTAL
                gravity = Gravity.CENTER_VERTICAL
                setPadding(dp(14), dp(12), dp(14), dp(12))
                setBackgroundResource(R.drawable.bg_clinical_card)
                layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply { bottomMargin = dp(8) }
            }
            val col = LinearLayout(requireContext()).apply {
                orientation = LinearLayout.VERTICAL
                layoutParams = LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f)
            }
            col.addView(TextView(requireContext()).apply {
                text = s.title; setTextSize(15f); setTypeface(typeface, Typeface.BOLD)
                setTextColor(ContextCompat.getColor(requireContext(), R.color.text_primary))
            })
            // An item is overdue only when it is not done and `nextAt` is strictly before the time
            // captured at bind.
            val overdue = !s.done && s.nextAt < now
            col.addView(TextView(requireContext()).apply {
                // For an item 10 days apart and past due, this produces "已逾期 · " plus the
                // formatted date plus " · 每 10 天"; done items keep showing their `nextAt` date.
                text = (if (s.done) "已完成" else if (overdue) "已逾期 · " else "下次：") + dateFmt.format(Date(s.nextAt)) +
                    " · 每 ${s.intervalDays} 天"
                setTextSize(12f); setPadding(0, dp(3), 0, 0)
                setTextColor(ContextCompat.getColor(requireContext(),
                    if (overdue) R.color.risk_high_text else R.color.text_secondary))
            })
            row.addView(col)
            row.addView(TextView(requireContext()).apply {
                text = if (s.done) "重启" else "打卡完成"
                setTextSize(12f); setTypeface(typeface, Typeface.BOLD)
                setPadding(dp(12), dp(6), dp(12), dp(6))
                setBackgroundResource(if (s.done) R.drawable.bg_clinical_pill else R.drawable.bg_clinical_pill_selected)
                setTextColor(ContextCompat.getColor(requireContext(),
                    if (s.done) R.color.brand_primary_dark else R.color.white))
                setOnClickListener {
                    // Marking an item stamps `lastAt` with the current time and flips `done` both
                    // ways. "打卡完成" completes the item, and "重启" reopens it.
                    PetProfileStore.updateSchedule(s.copy(
                        lastAt = System.currentTimeMillis(), done = !s.done))
                    reloadAndRender()
                }
            })
            llList.addView(row)
        }

        // Without a pet id the add button does nothing.
        view.findViewById<View>(R.id.btn_trs_ag_add).setOnClickListener {
            if (babyId.isBlank()) return@setOnClickListener
            showAddScheduleDialog(babyId)
        }
    }

    private fun bindMedCourses(view: View, babyId: String) {
        val ll = view.findViewById<LinearLayout>(R.id.ll_med_courses)
        ll.removeAllViews()
        // A blank pet id skips the store and shows the placeholder text below.
        val courses = if (babyId.isBlank()) emptyList() else PetLocalStore.getCourses(babyId)
        if (courses.isEmpty()) {
            ll.addView(TextView(requireContext()).apply {
                text = "当前无进行中用药疗程，点右上角可创建按次服药提醒"
                setPadding(dp(12), dp(12), dp(12), dp(12))
                setBackgroundResource(R.drawable.bg_clinical_card)
                setTextColor(ContextCompat.getColor(requireContext(), R.color.text_secondary))
                setTextSize(12f)
            })
        } else {
            courses.forEach { c ->
                val row = LinearLayout(requireContext()).apply {
                    orientation = LinearLayout.HORIZONTAL
                    gravity = Gravity.CENTER_VERTICAL
                    setPadding(dp(14), dp(12), dp(14), dp(12))
                    setBackgroundResource(R.drawable.bg_clinical_tinted)
                    layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply { bottomMargin = dp(8) }
                }
                val col = LinearLayout(requireContext()).apply {
                    orientation = LinearLayout.VERTICAL
                    layoutParams = LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f)
                }
                col.addView(TextView(requireContext()).apply {
                    text = "${c.drug} · ${c.dosage}"
                    setTextSize(14f); setTypeface(typeface, Typeface.BOLD)
                    setTextColor(ContextCompat.getColor(requireContext(), R.color.text_primary))
                })
                col.addView(TextView(requireContext()).apply {
                    // Shows doses taken against `totalTimes` alongside `perDay` × `days`; for the
                    // starter course that reads "2 / … 次（每日 1 次 × 7 天）".
                    text = "进度：${c.taken} / ${c.totalTimes} 次（每日 ${c.perDay} 次 × ${c.days} 天）"
                    setTextSize(12f); setPadding(0, dp(3), 0, 0)
                    setTextColor(ContextCompat.getColor(requireContext(), R.color.brand_primary_dark))
                })
                row.addView(col)
                row.addView(TextView(requireContext()).apply {
                    // Finished courses show a static "已完结" badge; only unfinished ones record a
                    // dose when tapped.
                    text = if (c.finished) "已完结" else "+1 服药"
                    setTextSize(12f); setTypeface(typeface, Typeface.BOLD)
                    setPadding(dp(12), dp(6), dp(12), dp(6))
                    setBackgroundResource(if (c.finished) R.drawable.bg_risk_low else R.drawable.bg_clinical_pill_selected)
                    setTextColor(ContextCompat.getColor(requireContext(),
                        if (c.finished) R.color.risk_low_text else R.color.white))
                    setOnClickListener {
                        // Taps on a finished course are ignored, so no dose is recorded past
                        // completion from this screen.
                        if (!c.finished) {
                            PetLocalStore.takeCourseDose(c.id)
                            reloadAndRender()
                        }
                    }
                })
                ll.addView(row)
            }
        }
        view.findViewById<View>(R.id.btn_add_med_course).setOnClickListener {
            if (babyId.isBlank()) return@setOnClickListener
            showAddMedCourseDialog(babyId)
        }
    }

    // ==================== 分页 2：出行打包 ====================

    private fun bindPrepAndCases(view: View, babyId: String) {
        // 场景切换
        val llScenes = view.findViewById<LinearLayout>(R.id.ll_prep_scenes)
        llScenes.removeAllViews()
        // The scene codes must match those stored on `PetPrepItem.scene`, because `getPrepItems`
        // is queried with `prepScene`.
        val scenes = listOf("CLINIC" to "外出就医", "NEWBIE" to "新宠入家", "TRAVEL" to "出行打包")
        scenes.forEachIndexed { idx, (code, label) ->
            val selected = code == prepScene
            llScenes.addView(TextView(requireContext()).apply {
                text = label; setTextSize(12f); setTypeface(typeface, Typeface.BOLD)
                setPadding(dp(12), dp(6), dp(12), dp(6))
                setBackgroundResource(if (selected) R.drawable.bg_clinical_pill_selected else R.drawable.bg_clinical_pill)
                setTextColor(ContextCompat.getColor(requireContext(), if (selected) R.color.white else R.color.text_primary))
                layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply { if (idx > 0) marginStart = dp(8) }
                // Switching scene rebinds only the packing section; the care page and calendar are
                // left as they are.
                setOnClickListener { prepScene = code; bindPrepAndCases(view, babyId) }
            })
        }

        // 清单列表
        val llList = view.findViewById<LinearLayout>(R.id.ll_prep_list)
        llList.removeAllViews()
        // Returns only the items of the current pet in the selected scene.
        val items = if (babyId.isBlank()) emptyList() else PetLocalStore.getPrepItems(babyId, prepScene)
        if (items.isEmpty()) {
            llList.addView(TextView(requireContext()).apply {
                text = "当前场景下暂无备品项，点击右上角「+ 加备品」补充"
                setPadding(dp(12), dp(12), dp(12), dp(12))
                setBackgroundResource(R.drawable.bg_clinical_card)
                setTextColor(ContextCompat.getColor(requireContext(), R.color.text_secondary))
                setTextSize(12f)
            })
        } else {
            items.forEach { p ->
                val row = LinearLayout(requireContext()).apply {
                    orientation = LinearLayout.HORIZONTAL
                    gravity = Gravity.CENTER_VERTICAL
                    setPadding(dp(14), dp(11), dp(14), dp(11))
                    setBackgroundResource(R.drawable.bg_clinical_card)
                    layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply { bottomMargin = dp(6) }
                    setOnClickListener {
                        // Tapping anywhere on a row toggles its `done` flag and then redraws the
                        // checklist from the store.
                        PetLocalStore.setPrepDone(p.id, !p.done)
                        bindPrepAndCases(view, babyId)
                    }
                }
                row.addView(TextView(requireContext()).apply {
                    // Done items get a checked box, grey text and a strike-through, so their state
                    // is visible without a separate badge.
                    text = if (p.done) "☑" else "☐"
                    setTextSize(16f)
                    setTextColor(ContextCompat.getColor(requireContext(), R.color.brand_primary_dark))
                })
                row.addView(TextView(requireContext()).apply {
                    text = p.title
                    setTextSize(14f); setPadding(dp(10), 0, 0, 0)
                    setTextColor(ContextCompat.getColor(requireContext(),
                        if (p.done) R.color.text_secondary else R.color.text_primary))
                    // The strike-through flag is only added, never cleared, which relies on every
                    // rebind creating fresh TextViews.
                    if (p.done) paintFlags = paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
                })
                llList.addView(row)
            }
        }
        // The handler is replaced on every rebind, so it always captures the current scene and
        // item count.
        view.findViewById<View>(R.id.btn_add_prep_item).setOnClickListener {
            if (babyId.isBlank()) return@setOnClickListener
            val input = EditText(requireContext()).apply {
                hint = "输入备品名称，如：生理盐水、伊丽莎白圈"
                setPadding(dp(16), dp(12), dp(16), dp(12))
            }
            // The dialog builds its own EditText; the entered text is read only when confirm is
            // pressed.
            AlertDialog.Builder(requireContext())
                .setTitle("添加居家备品").setView(input)
                .setNegativeButton(R.string.common_cancel, null)
                .setPositiveButton(R.string.common_confirm) { _, _ ->
                    val t = input.text?.toString().orEmpty().trim()
                    // Input that is empty or only whitespace after trimming is dropped silently.
                    if (t.isNotBlank()) {
                        // `sort` takes the item count from the last bind, so with 4 items shown
                        // the new one gets sort 4 and follows them.
                        PetLocalStore.addPrepItem(PetPrepItem(
                            id = UUID.randomUUID().toString(), babyId = babyId,
                            scene = prepScene, title = t, emoji = "",
                            done = false, sort = items.size
                        ))
                        bindPrepAndCases(view, babyId)
                    }
                }.show()
        }

        // 近期诊疗档案
        val llCases = view.findViewById<LinearLayout>(R.id.ll_medical_cases)
        llCases.removeAllViews()
        // Cases are read for the current pet only and are shown on the packing page whatever scene
        // is selected.
        val cases = if (babyId.isBlank()) emptyList() else PetLocalStore.getCases(babyId)
        if (cases.isEmpty()) {
            llCases.addView(TextView(requireContext()).apply {
                text = "暂无病例或应急排查记录，可在「症状应急排查」中一键记入"
                setPadding(dp(12), dp(12), dp(12), dp(12))
                setBackgroundResource(R.drawable.bg_clinical_card)
                setTextColor(ContextCompat.getColor(requireContext(), R.color.text_secondary))
                setTextSize(12f)
            })
        } else {
            // Shows at most the first six cases in the order `getCases` returns them.
            cases.take(6).forEach { c ->
                val row = LinearLayout(requireContext()).apply {
                    orientation = LinearLayout.VERTICAL
                    setPadding(dp(12), dp(10), dp(12), dp(10))
                    setBackgroundResource(R.drawable.bg_clinical_card)
                    layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply { bottomMargin = dp(8) }
                }
                row.addView(TextView(requireContext()).apply {
                    text = "${c.diagnosis} · ${c.hospital}"
                    setTextSize(14f); setTypeface(typeface, Typeface.BOLD)
                    setTextColor(ContextCompat.getColor(requireContext(), R.color.text_primary))
                })
                row.addView(TextView(requireContext()).apply {
                    // The summary falls back from treatment to complaint to "已归档", so a case with
                    // neither field still shows a label.
                    val sum = c.treatment.ifBlank { c.complaint }.ifBlank { "已归档" }
                    text = "${dateFmt.format(Date(c.visitAt))} · $sum"
                    setTextSize(12f); setPadding(0, dp(3), 0, 0)
                    setTextColor(ContextCompat.getColor(requireContext(), R.color.text_secondary))
                })
                llCases.addView(row)
            }
        }
    }

    // ==================== 演示数据 + 新增弹窗 ====================

    /** 疗程为空时注入一条默认样例疗程 */
    private fun ensureDefaultCourseIfEmpty(babyId: String) {
        // Only a pet with no courses gets the starter, so deleting every course brings it back on
        // the next render.
        if (PetLocalStore.getCourses(babyId).isNotEmpty()) return
        // The id is fixed per pet ("starter_med_" + id), and the start two days ago with `taken =
        // 2` matches one dose a day so far.
        PetLocalStore.addCourse(PetMedCourse(
            id = "starter_med_$babyId",
            babyId = babyId, drug = "宠物益生菌调理", dosage = "1 包/次（温水拌粮）",
            perDay = 1, days = 7, startAt = System.currentTimeMillis() - TimeUnit.DAYS.toMillis(2),
            taken = 2, finished = false
        ))
    }

    private fun showAddScheduleDialog(babyId: String) {
        // The labels are parallel to `intervals` below; reordering or adding a preset needs the
        // same change in both arrays.
        val presets = arrayOf("体内外驱虫（30天）", "年度疫苗加强（365天）", "耳道清洁（7天）", "洗澡护毛（21天）", "剪指甲（14天）")
        // Each interval is in days and is picked by the same `which` index as the tapped label, so
        // the ear-cleaning preset at index 2 gets 7.
        val intervals = intArrayOf(30, 365, 7, 21, 14)
        AlertDialog.Builder(requireContext())
            .setTitle("新增临床护理排期")
            .setItems(presets) { _, which ->
                val id = UUID.randomUUID().toString()
                // Cuts the label at the full-width "（", so "剪指甲（14天）" is stored as "剪指甲".
                val title = presets[which].substringBefore("（")
                // Every preset is stored with type "CLEAN" and `lastAt` set to now; `nextAt` is
                // not passed here.
                PetProfileStore.addSchedule(CareSchedule(
                    id = id, babyId = babyId, type = "CLEAN",
                    title = title, lastAt = System.currentTimeMillis(),
                    intervalDays = intervals[which], done = false
                ))
                Toast.makeText(requireContext(), R.string.trs_ag_added, Toast.LENGTH_SHORT).show()
                reloadAndRender()
            }.show()
    }

    /**
     * Creates a course from a drug name alone, with fixed dosage text and a fixed schedule.
     */
    private fun showAddMedCourseDialog(babyId: String) {
        val input = EditText(requireContext()).apply {
            hint = "药品名称，如：耳肤灵、益生菌、滴眼液"
            setPadding(dp(16), dp(12), dp(16), dp(12))
        }
        AlertDialog.Builder(requireContext())
            .setTitle("新建 7 天用药疗程").setView(input)
            .setNegativeButton(R.string.common_cancel, null)
            .setPositiveButton(R.string.common_confirm) { _, _ ->
                val drug = input.text?.toString().orEmpty().trim()
                // A blank name after trimming closes the dialog without adding anything.
                if (drug.isNotBlank()) {
                    // New courses are 2 doses a day for 7 days, start now and have no doses taken
                    // yet.
                    PetLocalStore.addCourse(PetMedCourse(
                        id = UUID.randomUUID().toString(), babyId = babyId,
                        drug = drug, dosage = "遵医嘱按次服用",
                        perDay = 2, days = 7, startAt = System.currentTimeMillis(),
                        taken = 0, finished = false
                    ))
                    reloadAndRender()
                }
            }.show()
    }

    /**
     * Converts dp to pixels and truncates the result: at density 2.75, 12dp gives 33px and 3dp
     * gives 8px (8.25 truncated).
     */
    private fun dp(v: Int): Int = (v * resources.displayMetrics.density).toInt()
}
