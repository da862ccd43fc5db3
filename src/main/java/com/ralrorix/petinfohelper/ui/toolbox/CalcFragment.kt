/*
 * A toolbox page that turns body weight, daily activity minutes, a sterilized flag and a 1–9 BCS
 * score into feeding, water, body-condition and food-switch readouts on one shared arc gauge. The
 * mutable fields hold these inputs. Each stepper, chip or BCS cell writes its field and then calls
 * refreshVisuals, which reads all fields again and fills the gauge for whichever of four tabs
 * activeTab selects. renderContent seeds weight and sterilization from the profile and wires every
 * control. Snapshots saved through HealthCheckStore are keyed by pet id and listed back by
 * renderArchives under the same key.
 */
package com.ralrorix.petinfohelper.ui.toolbox

import android.graphics.Typeface
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import com.ralrorix.petinfohelper.R
import com.ralrorix.petinfohelper.data.CalcArchiveEntry
import com.ralrorix.petinfohelper.domain.PetWellnessEvaluator
import com.ralrorix.petinfohelper.ui.widget.PetPageFragment
import com.ralrorix.petinfohelper.ui.widget.ScoreArcGaugeView
import com.ralrorix.petinfohelper.util.HealthCheckStore
import com.ralrorix.petinfohelper.util.PetNutritionStore
import kotlin.math.roundToInt
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class CalcFragment : PetPageFragment() {

    override fun layoutRes() = R.layout.fragment_calc

    /**
     * Input defaults, used until renderContent or a control overwrites them; weightKg is replaced
     * only by a positive profile weight.
     */
    private var weightKg = 5.2f
    private var activityMin = 30f
    private var sterilized = true
    private var bcsScore = 5
    /**
     * Tab index: 0 feed, 1 water, 2 BCS, and any other value is the food-switch tab in
     * refreshVisuals.
     */
    private var activeTab = 0

    fun selectSegment(index: Int) {
        // Out-of-range indices are clamped, so 7 becomes 3 and -1 becomes 0. With no view yet, the
        // tab is only stored, and bindSegmentTabs applies it once the view is bound.
        activeTab = index.coerceIn(0, 3)
        view?.let { bindSegmentTabs(it) }
    }

    override fun renderContent(view: View) {
        bindHero(view, R.id.hero_calc, R.drawable.img_tab_promo_calc, R.string.trs_calc_promo_title, R.string.trs_calc_promo_sub)
        // A missing, zero or negative profile weight leaves the current weightKg untouched.
        getProfile()?.weightKg?.takeIf { it > 0f }?.let { weightKg = it }
        // With no profile this falls back to true, so every render resets the sterilized choice to
        // the profile value or to true.
        sterilized = getProfile()?.sterilized ?: true

        bindSegmentTabs(view)
        bindSteppers(view)
        bindBcsSelector(view)
        bindFoodSwitch(view)
        refreshVisuals(view)
        renderArchives(view)

        view.findViewById<View>(R.id.btn_save_calc_archive).setOnClickListener {
            // A missing or blank id maps to "default", the same key renderArchives reads, so a
            // freshly saved entry shows up in the list below.
            val petKey = getProfile()?.id?.ifBlank { "default" } ?: "default"
            // Uses the same arguments as refreshVisuals, with activity minutes truncated to an
            // int, so the saved grams match what the gauge shows.
            val daily = PetNutritionStore.suggestDailyGrams(weightKg, activityMin.toInt(), sterilized)
            // Water is stored as weight × 55 rounded, for example 4.2 kg gives 231 ml, and the
            // summary string repeats both suggested values.
            HealthCheckStore.addCalcArchive(
                CalcArchiveEntry(
                    id = HealthCheckStore.newCalcId(),
                    babyId = petKey,
                    timestampMs = System.currentTimeMillis(),
                    weightKg = weightKg,
                    feedGrams = daily,
                    waterMl = (weightKg * 55f).roundToInt(),
                    bcsScore = bcsScore,
                    activityMin = activityMin.toInt(),
                    summary = "体况 BCS $bcsScore · 建议干粮 ${daily}g / 饮水 ${(weightKg * 55f).roundToInt()}ml",
                ),
            )
            Toast.makeText(requireContext(), R.string.mb_calc_archive_saved, Toast.LENGTH_SHORT).show()
            // Rebuilds the archive list so the new entry appears without a full re-render.
            renderArchives(view)
        }

        view.findViewById<View>(R.id.btn_trs_calc_food_start).setOnClickListener {
            // Unlike the archive key, a blank id is not mapped to "default"; starting a switch
            // needs a real pet id.
            val petId = getProfile()?.id ?: ""
            if (petId.isBlank()) {
                Toast.makeText(requireContext(), R.string.trs_g_mine_not_login, Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            PetNutritionStore.startFoodSwitch(petId)
            Toast.makeText(
                requireContext(),
                getString(R.string.trs_calc_food_started, 1),
                Toast.LENGTH_SHORT,
            ).show()
            // Redraws the seven-day strip so the started switch is shown right away.
            bindFoodSwitch(view)
        }

        // The empty-state panel is passed show = false, so the calculator content stays visible.
        setEmptyState(
            show = false,
            imageRes = R.drawable.img_empty_bowl,
            titleRes = R.string.trs_calc_bcs_empty,
            descRes = R.string.trs_calc_bcs_hint,
            actionRes = R.string.pet_bar_create,
            onAction = { },
        )
    }

    /**
     * Both lists are index-aligned with activeTab, so their order must match the tab numbering
     * used in refreshVisuals.
     */
    private fun bindSegmentTabs(view: View) {
        val seg = listOf(
            view.findViewById<TextView>(R.id.seg_calc_feed),
            view.findViewById<TextView>(R.id.seg_calc_water),
            view.findViewById<TextView>(R.id.seg_calc_bcs),
            view.findViewById<TextView>(R.id.seg_calc_switch),
        )
        val panels = listOf<View>(
            view.findViewById(R.id.panel_calc_feed),
            view.findViewById(R.id.panel_calc_water),
            view.findViewById(R.id.panel_calc_bcs),
            view.findViewById(R.id.panel_calc_switch),
        )
        // Styles the selected pill, shows only the matching panel, then refreshes the gauge,
        // because its contents depend on the active tab.
        fun updateSeg() {
            seg.forEachIndexed { i, tv ->
                val on = i == activeTab
                tv.setBackgroundResource(if (on) R.drawable.bg_clinical_pill_selected else R.drawable.bg_clinical_pill)
                tv.setTextColor(
                    ContextCompat.getColor(
                        requireContext(),
                        if (on) R.color.white else R.color.text_primary,
                    ),
                )
            }
            panels.forEachIndexed { i, p -> p.visibility = if (i == activeTab) View.VISIBLE else View.GONE }
            refreshVisuals(view)
        }
        // A tab click writes the tab index before updating, so updateSeg reads the new selection.
        seg.forEachIndexed { i, tv ->
            tv.setOnClickListener {
                activeTab = i
                updateSeg()
            }
        }
        // Applies the current activeTab on bind, including one stored earlier by selectSegment.
        updateSeg()
    }

    private fun bindSteppers(view: View) {
        // Each stepper change writes its field and refreshes the readouts; the initial weight
        // shown is the one the readouts use, while steps of 0.2 kg can reach 0.5 kg.
        bindStepper(
            R.id.w_trs_calc_weight,
            value = weightKg,
            min = 0.5f,
            max = 80f,
            step = 0.2f,
            unit = getString(R.string.trs_calc_weight_unit_hint),
        ) {
            weightKg = it
            refreshVisuals(view)
        }
        bindStepper(
            R.id.w_trs_calc_activity,
            value = activityMin,
            min = 0f,
            max = 180f,
            step = 5f,
            unit = getString(R.string.trs_calc_activity_unit_hint),
        ) {
            activityMin = it
            refreshVisuals(view)
        }

        // The two chips behave like a radio pair: exactly one of them gets the selected style,
        // following the sterilized field.
        val chipYes = view.findViewById<TextView>(R.id.chip_sterilized_yes)
        val chipNo = view.findViewById<TextView>(R.id.chip_sterilized_no)
        fun syncSterilizedUi() {
            chipYes.setBackgroundResource(if (sterilized) R.drawable.bg_clinical_pill_selected else R.drawable.bg_clinical_pill)
            chipYes.setTextColor(
                ContextCompat.getColor(requireContext(), if (sterilized) R.color.white else R.color.text_primary),
            )
            chipNo.setBackgroundResource(if (!sterilized) R.drawable.bg_clinical_pill_selected else R.drawable.bg_clinical_pill)
            chipNo.setTextColor(
                ContextCompat.getColor(requireContext(), if (!sterilized) R.color.white else R.color.text_primary),
            )
        }
        // Syncs the chips once on bind, since sterilized may have just been reset from the
        // profile.
        syncSterilizedUi()
        // Changing sterilization alters the suggested grams, so the gauge is recomputed after the
        // chips restyle.
        chipYes.setOnClickListener {
            sterilized = true
            syncSterilizedUi()
            refreshVisuals(view)
        }
        chipNo.setOnClickListener {
            sterilized = false
            syncSterilizedUi()
            refreshVisuals(view)
        }
    }

    /**
     * All nine cells are rebuilt on every bind, so the selected style moves to the chosen level.
     */
    private fun bindBcsSelector(view: View) {
        val container = view.findViewById<LinearLayout>(R.id.ll_bcs_selector)
        container.removeAllViews()
        for (level in 1..9) {
            val on = level == bcsScore
            val tv = TextView(requireContext()).apply {
                text = level.toString()
                gravity = Gravity.CENTER
                textSize = 13f
                setTypeface(typeface, Typeface.BOLD)
                setPadding(0, dp(10), 0, dp(10))
                setBackgroundResource(if (on) R.drawable.bg_clinical_pill_selected else R.drawable.bg_clinical_pill)
                setTextColor(ContextCompat.getColor(requireContext(), if (on) R.color.white else R.color.text_primary))
                // Weight 1 gives the nine cells equal width, and only cells after the first get a
                // 4 dp start margin, so the gaps fall between cells only.
                layoutParams = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f).apply {
                    if (level > 1) marginStart = dp(4)
                }
                // A click stores the level, rebuilds the row to move the highlight, then refreshes
                // the gauge and verdict.
                setOnClickListener {
                    bcsScore = level
                    bindBcsSelector(view)
                    refreshVisuals(view)
                }
            }
            container.addView(tv)
        }
    }

    private fun refreshVisuals(view: View) {
        // Same inputs as the save button, so the displayed and archived grams agree.
        val dailyGrams = PetNutritionStore.suggestDailyGrams(weightKg, activityMin.toInt(), sterilized)
        // Baseline water intake: 55 ml per kg body weight
        val dailyWater = (weightKg * 55f).roundToInt()
        // A risk score of 26 is passed in every call; a null result means no warning and drives
        // both the water-tab status and the load banner below.
        val loadMsg = PetNutritionStore.walkLoadWarning(
            weightKg,
            getProfile()?.ageMonths ?: profileAgeMonths(),
            currentRiskScore = 26,
            plannedMin = activityMin.toInt(),
        )

        val gauge = view.findViewById<ScoreArcGaugeView>(R.id.gauge_calc_main)
        val title = view.findViewById<TextView>(R.id.tv_calc_gauge_title)
        val sub = view.findViewById<TextView>(R.id.tv_calc_gauge_sub)

        // Only the gauge and the two titles depend on the tab; the detail text, load banner and
        // BCS verdict after this block are refreshed on every call.
        when (activeTab) {
            0 -> {
                // The value is capped at the 500 g maximum so the arc stays full instead of
                // overflowing, while the label still shows the real grams.
                gauge.setGauge(
                    dailyGrams.toFloat().coerceAtMost(500f),
                    500f,
                    "${dailyGrams}g",
                    "每日主粮",
                    if (sterilized) "绝育控重档" else "活跃代谢档",
                    R.color.brand_primary_dark,
                )
                title.text = "体重 ${"%.1f".format(Locale.US, weightKg)} kg · 建议日粮 ${dailyGrams}g"
                // Per-meal grams use integer halving, for example 95 g gives 47 g.
                sub.text = "建议分 2~3 餐投喂，每餐约 ${dailyGrams / 2}g；同步建议每日补水 ${dailyWater} ml。"
            }
            1 -> {
                gauge.setGauge(
                    dailyWater.toFloat().coerceAtMost(1200f),
                    1200f,
                    "$dailyWater",
                    "ml/日饮水",
                    if (loadMsg != null) "留意负荷" else "负荷适宜",
                    if (loadMsg != null) R.color.risk_mid_text else R.color.risk_low_text,
                )
                title.text = "饮水基线 ${dailyWater}ml · 运动 ${activityMin.toInt()} 分钟"
                sub.text = loadMsg ?: "当前时长在安全运动负荷内，外出归来请静歇 15 分钟再大量饮水。"
            }
            2 -> {
                // Colour follows distance from the ideal: 4–5 low, 3 and 6–7 mid, 1–2 and 8–9
                // high.
                val gaugeColor = when (bcsScore) {
                    1, 2 -> R.color.risk_high_text
                    3 -> R.color.risk_mid_text
                    4, 5 -> R.color.risk_low_text
                    6, 7 -> R.color.risk_mid_text
                    else -> R.color.risk_high_text
                }
                gauge.setGauge(
                    bcsScore.toFloat(),
                    9f,
                    "$bcsScore/9",
                    "体况 BCS",
                    if (bcsScore in 4..5) "理想体态" else "需关注微调",
                    gaugeColor,
                )
                title.text = "9 档体况评估：第 $bcsScore 档"
                sub.text = PetWellnessEvaluator.bcsVerdict(bcsScore)
            }
            else -> {
                val petId = getProfile()?.id ?: ""
                // A negative day index means no switch is running.
                val day = PetNutritionStore.foodSwitchDayIndex(petId)
                // Day numbers are 1-based, and with no switch the gauge still shows day 1 at 25%.
                val progress = if (day >= 0) day + 1 else 1
                // Each pair of days steps the new-food share, for example index 2 gives day 3 and
                // 50%; day 7 and later give 100%.
                val newPct = when (progress) {
                    1, 2 -> 25
                    3, 4 -> 50
                    5, 6 -> 75
                    else -> 100
                }
                gauge.setGauge(
                    newPct.toFloat(),
                    100f,
                    "$newPct%",
                    "新粮占比",
                    "第 $progress / 7 天",
                    R.color.brand_primary_dark,
                )
                title.text = "7 日阶梯换粮 · 新粮 $newPct%"
                // Both shares use integer division, so 90 g at 25% shows 22 g new and 67 g old,
                // one gram under the total.
                sub.text = "建议今日按 新粮 ${dailyGrams * newPct / 100}g + 旧粮 ${dailyGrams * (100 - newPct) / 100}g 混拌。"
            }
        }

        // One jin is half a kilogram, so 4.0 kg shows as 8.0.
        view.findViewById<TextView>(R.id.tv_calc_feed_detail).text =
            "市斤换算：${"%.1f".format(Locale.US, weightKg * 2f)} 斤 · 每日基础饮水：$dailyWater ml（数据仅作日常照护参考）"

        val loadView = view.findViewById<TextView>(R.id.tv_trs_calc_load_msg)
        // The banner falls back to the OK string and low-risk colours whenever walkLoadWarning
        // returns null.
        loadView.text = loadMsg ?: getString(R.string.trs_calc_load_ok)
        loadView.setBackgroundResource(if (loadMsg != null) R.drawable.bg_risk_mid else R.drawable.bg_risk_low)
        loadView.setTextColor(
            ContextCompat.getColor(
                requireContext(),
                if (loadMsg != null) R.color.risk_mid_text else R.color.risk_low_text,
            ),
        )

        // The verdict text is updated on every refresh, not only while the BCS tab is active.
        view.findViewById<TextView>(R.id.tv_bcs_verdict).text = PetWellnessEvaluator.bcsVerdict(bcsScore)
    }

    private fun bindFoodSwitch(view: View) {
        val daysLayout = view.findViewById<LinearLayout>(R.id.ll_food_switch_days)
        daysLayout.removeAllViews()
        // Per-day shares match the pairs in refreshVisuals: days 1–2 at 25%, 3–4 at 50%, 5–6 at
        // 75%, day 7 at 100%.
        val percentages = listOf(25, 25, 50, 50, 75, 75, 100)
        val petId = getProfile()?.id ?: ""
        val currentIndex = PetNutritionStore.foodSwitchDayIndex(petId)
        // Unlike refreshVisuals, no running switch gives 0 here, so no cell is highlighted and the
        // status line is hidden.
        val progress = if (currentIndex >= 0) currentIndex + 1 else 0

        percentages.forEachIndexed { index, pct ->
            val dayNumber = index + 1
            // Days up to and including the current one are highlighted, for example index 2 lights
            // D1–D3; any progress past 7 lights all seven.
            val completed = progress > 0 && dayNumber <= progress
            val cell = LinearLayout(requireContext()).apply {
                orientation = LinearLayout.VERTICAL
                gravity = Gravity.CENTER
                setPadding(dp(4), dp(8), dp(4), dp(8))
                setBackgroundResource(if (completed) R.drawable.bg_clinical_pill_selected else R.drawable.bg_clinical_tinted)
                layoutParams = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f).apply {
                    if (index > 0) marginStart = dp(4)
                }
            }
            val color = ContextCompat.getColor(requireContext(), if (completed) R.color.white else R.color.text_primary)
            cell.addView(TextView(requireContext()).apply {
                text = "D$dayNumber"
                textSize = 11f
                setTypeface(typeface, Typeface.BOLD)
                setTextColor(color)
            })
            cell.addView(TextView(requireContext()).apply {
                text = "$pct%"
                textSize = 10f
                setTextColor(color)
            })
            daysLayout.addView(cell)
        }

        val statusView = view.findViewById<TextView>(R.id.tv_food_switch_status)
        // The status line appears only while a switch is running.
        if (progress > 0) {
            statusView.visibility = View.VISIBLE
            statusView.text = "当前进行中：第 $progress / 7 天"
        } else {
            statusView.visibility = View.GONE
        }
    }

    private fun renderArchives(view: View) {
        val container = view.findViewById<LinearLayout>(R.id.ll_calc_archives)
        container.removeAllViews()
        // Same fallback key as the save button, so entries saved without a pet id are listed here.
        val petKey = getProfile()?.id?.ifBlank { "default" } ?: "default"
        val rows = HealthCheckStore.getCalcArchives(petKey)
        // With no entries, a single hint card replaces the list and the method returns early.
        if (rows.isEmpty()) {
            container.addView(TextView(requireContext()).apply {
                text = "尚未保存测算对照档案，调整参数后点击上方「存为测算对照档案」即可对比变化"
                setPadding(dp(12), dp(14), dp(12), dp(14))
                setBackgroundResource(R.drawable.bg_clinical_card)
                setTextColor(ContextCompat.getColor(requireContext(), R.color.text_secondary))
                textSize = 12f
            })
            return
        }
        // Shows month-day and 24-hour time for each entry.
        val fmt = SimpleDateFormat("MM-dd HH:mm", Locale.CHINA)
        // At most six entries are drawn, in the order getCalcArchives returns them.
        rows.take(6).forEach { entry ->
            container.addView(
                LinearLayout(requireContext()).apply {
                    orientation = LinearLayout.VERTICAL
                    setPadding(dp(12), dp(10), dp(12), dp(10))
                    setBackgroundResource(R.drawable.bg_clinical_card)
                    layoutParams = LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                    ).apply { bottomMargin = dp(8) }
                    addView(
                        TextView(requireContext()).apply {
                            text = "${"%.1f".format(Locale.US, entry.weightKg)}kg · ${entry.summary}"
                            textSize = 13f
                            setTypeface(typeface, Typeface.BOLD)
                            setTextColor(ContextCompat.getColor(requireContext(), R.color.text_primary))
                        },
                    )
                    addView(
                        TextView(requireContext()).apply {
                            text = "${fmt.format(Date(entry.timestampMs))} · 活动 ${entry.activityMin} 分钟"
                            textSize = 11f
                            setPadding(0, dp(3), 0, 0)
                            setTextColor(ContextCompat.getColor(requireContext(), R.color.text_secondary))
                        },
                    )
                },
            )
        }
    }

    /**
     * Converts dp to pixels by screen density, truncating, so 10 dp at density 2.75 becomes 27 px.
     */
    private fun dp(value: Int) = (value * resources.displayMetrics.density).toInt()
}
