/*
 * Renders the toolbox tab for the current pet profile. renderContent is the entry point: it seeds
 * demo health checks when the pet has an id, then reads that pet's check records once. It hands
 * the same list to the wellness gauge and to the trend card, and both treat the first record as
 * the latest. The other cards start the triage, toxin and library activities or switch
 * MainActivity tabs. The breed picker writes care schedules for the chosen breed and then jumps to
 * the agenda tab. Each render sets the click listeners again, so a later render replaces the
 * earlier ones.
 */
package com.ralrorix.petinfohelper.ui.toolbox

import android.content.Intent
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import com.ralrorix.petinfohelper.R
import com.ralrorix.petinfohelper.data.BreedRepository
import com.ralrorix.petinfohelper.data.HealthCheckRecord
import com.ralrorix.petinfohelper.data.HealthSyncStatus
import com.ralrorix.petinfohelper.data.PetProfile
import com.ralrorix.petinfohelper.data.RiskLevel
import com.ralrorix.petinfohelper.ui.common.BreedPickerDialog
import com.ralrorix.petinfohelper.ui.main.MainActivity
import com.ralrorix.petinfohelper.ui.widget.PetPageFragment
import com.ralrorix.petinfohelper.ui.widget.ScoreArcGaugeView
import com.ralrorix.petinfohelper.util.HealthCheckStore
import com.ralrorix.petinfohelper.util.PetBreedBaseline
import com.ralrorix.petinfohelper.util.PetBreedCareGenerator
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * 便捷工具 Tab：健康自评、工具入口、待办护理与品种基线。
 * 数据来源：HealthCheckStore。
 */
class ToolboxFragment : PetPageFragment() {

    override fun layoutRes(): Int = R.layout.fragment_toolbox

    override fun topBarLayoutRes(): Int = R.layout.view_top_bar_command

    override fun topBarHostId(): Int = R.id.top_bar_host

    /** 指令条：显示当前宠物，点击头像、指令条或切换按钮打开宠物选择 */
    override fun bindTopBar(bar: View, p: PetProfile?) {
        // When the hint view is missing, the method returns here and none of the three click
        // listeners is attached.
        val hint = bar.findViewById<TextView>(R.id.tv_command_hint) ?: return
        // A null or blank name falls back to the default command text; any other name fills the
        // format string.
        hint.text = p?.name?.takeIf { it.isNotBlank() }
            ?.let { getString(R.string.trs_cmd_pet_fmt, it) }
            ?: getString(R.string.trs_cmd_pet_default)
        // One listener is shared by all three targets, and a target view that is absent is skipped
        // by the safe call.
        val listener = View.OnClickListener { openPetPicker() }
        bar.findViewById<View?>(R.id.iv_pet_bar_avatar)?.setOnClickListener(listener)
        bar.findViewById<View?>(R.id.ll_command_bar)?.setOnClickListener(listener)
        bar.findViewById<View?>(R.id.btn_pet_bar_switch)?.setOnClickListener(listener)
    }

    override fun renderContent(view: View) {
        val p = getProfile()
        // A missing profile or id becomes an empty string, which skips seeding and yields an empty
        // check list below.
        val babyId = p?.id.orEmpty()

        if (babyId.isNotBlank()) {
            // Seeding runs on every render before the checks are read. A missing species or age is
            // replaced by "cat" and 18 months.
            HealthCheckStore.ensureDemoSeeded(
                babyId = babyId,
                species = p?.species ?: "cat",
                ageMonths = p?.ageMonths ?: 18
            )
        }

        val checks = if (babyId.isBlank()) emptyList() else HealthCheckStore.getChecks(babyId)

        // All binders receive the same snapshot, so the gauge, the trend bars and the report
        // button stay consistent within one render.
        bindWellnessHero(view, babyId, checks)
        bindToolPills(view)
        bindBentoSummary(view, checks)
        bindBreedAndLibrary(view, babyId)
        // The empty state is always hidden here; its action would only reselect this same tab.
        setEmptyState(
            show = false,
            imageRes = R.drawable.img_empty_bowl,
            titleRes = R.string.trs_tb_grid_empty,
            descRes = R.string.trs_tb_grid_hint,
            actionRes = R.string.trs_tb_grid_action
        ) {
            (activity as? MainActivity)?.selectTab(R.id.tab_toolbox)
        }
    }

    private fun bindWellnessHero(view: View, babyId: String, checks: List<HealthCheckRecord>) {
        val latest = checks.firstOrNull()
        val gauge = view.findViewById<ScoreArcGaugeView>(R.id.gauge_tb_wellness)
        val badge = view.findViewById<TextView>(R.id.tv_tb_risk_badge)
        val timeTv = view.findViewById<TextView>(R.id.tv_tb_health_time)
        val summaryTv = view.findViewById<TextView>(R.id.tv_tb_health_summary)
        val syncTv = view.findViewById<TextView>(R.id.tv_tb_health_sync)

        if (latest != null) {
            val level = RiskLevel.fromName(latest.riskLevel)
            // Each risk level maps to a background and text-colour pair, and that colour is used
            // by both the gauge badge and the standalone badge.
            val (bg, fg) = when (level) {
                RiskLevel.LOW -> R.drawable.bg_risk_low to R.color.risk_low_text
                RiskLevel.MODERATE -> R.drawable.bg_risk_mid to R.color.risk_mid_text
                RiskLevel.HIGH -> R.drawable.bg_risk_high to R.color.risk_high_text
            }
            // The score is drawn against a fixed maximum of 100, so a total of 72 is passed as 72
            // of 100.
            gauge.setGauge(
                score = latest.totalScore.toFloat(),
                maxScore = 100f,
                scoreText = latest.totalScore.toString(),
                unitText = "健康分",
                labelText = level.label,
                accentColorRes = fg
            )
            badge.text = level.badgeText
            badge.setBackgroundResource(bg)
            badge.setTextColor(ContextCompat.getColor(requireContext(), fg))

            // The timestamp is shown as month-day hour:minute, and demo records get an extra
            // marker.
            val fmt = SimpleDateFormat("MM-dd HH:mm", Locale.CHINA)
            timeTv.text = "最近自评：${fmt.format(Date(latest.timestampMs))}" +
                if (latest.isDemo) "（示例）" else ""
            summaryTv.text = latest.summary
            // The receipt id is shown only when the status parses to SYNCED and the id is
            // non-blank; any other case shows the local-archive text.
            syncTv.text = if (HealthSyncStatus.fromName(latest.syncStatus) == HealthSyncStatus.SYNCED &&
                latest.syncReceiptId.isNotBlank()
            ) {
                "✓ 回执 ${latest.syncReceiptId}"
            } else {
                "本地已归档"
            }
        } else {
            gauge.setGauge(
                score = 0f,
                maxScore = 100f,
                scoreText = "--",
                unitText = "健康分",
                labelText = "待首次自评",
                accentColorRes = R.color.brand_primary_dark
            )
            badge.text = "等待首次自评"
            timeTv.text = "尚未发起五维健康评估"
            summaryTv.text = "只需 1 分钟逐项勾选食欲、饮水、活力、被毛与排泄，生成五维雷达报告。"
            syncTv.text = "离线可用 · 免登录"
        }

        // The start button always opens the self-check, even when babyId is empty.
        view.findViewById<View>(R.id.btn_tb_start_health).setOnClickListener {
            startActivity(HomeHealthCheckActivity.intent(requireContext(), babyId))
        }
        // The report button opens the latest record's detail and falls back to a new self-check
        // when no record exists.
        view.findViewById<View>(R.id.btn_tb_open_report).setOnClickListener {
            if (latest != null) {
                startActivity(HealthReportDetailActivity.intent(requireContext(), latest.id))
            } else {
                startActivity(HomeHealthCheckActivity.intent(requireContext(), babyId))
            }
        }
    }

    private fun bindToolPills(view: View) {
        view.findViewById<View>(R.id.pill_tool_triage).setOnClickListener {
            startActivity(EmergencyTriageActivity.intent(requireContext()))
        }
        view.findViewById<View>(R.id.pill_tool_toxin).setOnClickListener {
            startActivity(Intent(requireContext(), ToxinActivity::class.java))
        }
        view.findViewById<View>(R.id.pill_tool_calc).setOnClickListener {
            (activity as? MainActivity)?.selectTab(R.id.tab_calc)
        }
        view.findViewById<View>(R.id.pill_tool_library).setOnClickListener {
            startActivity(CareLibraryActivity.intent(requireContext()))
        }
    }

    private fun bindBentoSummary(view: View, checks: List<HealthCheckRecord>) {
        val trendBars = view.findViewById<LinearLayout>(R.id.ll_tb_trend_bars)
        // Clearing the container first keeps a re-render from stacking a second row of bars.
        trendBars.removeAllViews()
        // 最近 5 期，按时间从旧到新排列，最新一期高亮
        val recent = checks.take(5).asReversed()
        // For checks [A newest, B, C], recent is [C, B, A], so A sits at lastIndex and gets the
        // highlighted background.
        recent.forEachIndexed { idx, rec ->
            val col = LinearLayout(requireContext()).apply {
                orientation = LinearLayout.VERTICAL
                gravity = Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
                // A width of 0 with weight 1 splits the row equally among the columns, and a
                // height of MATCH_PARENT fills the parent.
                layoutParams = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f)
            }
            val score = TextView(requireContext()).apply {
                text = rec.totalScore.toString()
                textSize = 10f
                setTextColor(ContextCompat.getColor(requireContext(), R.color.text_secondary))
                gravity = Gravity.CENTER
            }
            // The bar height scales 44dp by score/100 and has a floor of 8dp. At density 2, a
            // score of 50 gives 44px, while a score of 10 gives 8px, which is raised to 16px.
            // Scores above 100 are not capped.
            val h = (dp(44) * (rec.totalScore.toFloat() / 100f)).toInt().coerceAtLeast(dp(8))
            val bar = View(requireContext()).apply {
                layoutParams = LinearLayout.LayoutParams(dp(14), h).apply { topMargin = dp(2) }
                setBackgroundResource(
                    if (idx == recent.lastIndex) R.drawable.bg_segment_selected
                    else R.drawable.bg_segment_track
                )
            }
            col.addView(score)
            col.addView(bar)
            trendBars.addView(col)
        }
        // The caption switches to the comparison prompt only once at least two records exist.
        view.findViewById<TextView>(R.id.tv_tb_trend_caption).text =
            if (checks.size >= 2) "共 ${checks.size} 期档案 · 点此看雷达对比 ›"
            else "完成 2 次自评解锁双期对比 ›"
        // Tapping the card opens the newest report, and it does nothing when there are no checks.
        view.findViewById<View>(R.id.card_tb_trend).setOnClickListener {
            checks.firstOrNull()?.let {
                startActivity(HealthReportDetailActivity.intent(requireContext(), it.id))
            }
        }

        // At most two unfinished schedules are shown, earliest nextAt first.
        val due = getSchedules().filter { !it.done }.sortedBy { it.nextAt }.take(2)
        val df = SimpleDateFormat("M月d日", Locale.CHINA)
        val dueBody = if (due.isEmpty()) {
            "当前暂无待办护理项\n可按品种一键生成年度计划"
        } else {
            // Each due item becomes one bullet line with its title and next date, and the items
            // are joined by newlines.
            due.joinToString("\n") { "• ${it.title}（${df.format(Date(it.nextAt))}）" }
        }
        view.findViewById<TextView>(R.id.tv_tb_due_body).text = dueBody
        view.findViewById<View>(R.id.card_tb_due).setOnClickListener {
            (activity as? MainActivity)?.selectTab(R.id.tab_agenda)
        }
    }

    private fun bindBreedAndLibrary(view: View, babyId: String) {
        val p = getProfile()
        // With no profile, the card shows the title and a prompt to create a profile instead of a
        // breed summary.
        val baseline = if (p == null) {
            getString(R.string.trs_breed_baseline_title) + "\n建立宠物档案后自动匹配品种照护基线"
        } else {
            PetBreedBaseline.summaryLine(p.species, p.breed)
        }
        view.findViewById<TextView>(R.id.tv_breed_baseline).text = baseline
        view.findViewById<View>(R.id.btn_trs_tb_breed).setOnClickListener {
            // A blank pet id shows the not-logged-in toast and never opens the picker.
            if (babyId.isBlank()) {
                Toast.makeText(requireContext(), R.string.trs_g_mine_not_login, Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            BreedPickerDialog.show(
                context = requireContext(),
                lifecycleOwner = viewLifecycleOwner,
                repository = BreedRepository(),
                { breed ->
                    val species = getProfile()?.species ?: "dog"
                    // The returned count n is inserted into the confirmation toast, and an empty
                    // string is passed as the third argument.
                    val n = PetBreedCareGenerator.applyToSchedules(babyId, breed, "", species)
                    Toast.makeText(
                        requireContext(),
                        getString(R.string.trs_breed_care_done, n),
                        Toast.LENGTH_LONG
                    ).show()
                    (activity as? MainActivity)?.selectTab(R.id.tab_agenda)
                }
            )
        }
        view.findViewById<View>(R.id.btn_tb_open_library).setOnClickListener {
            startActivity(CareLibraryActivity.intent(requireContext()))
        }
    }

    /**
     * The conversion truncates toward zero, so dp(14) at density 2.75 gives 38 rather than 38.5.
     */
    private fun dp(v: Int): Int = (v * resources.displayMetrics.density).toInt()

    override fun shouldShowPetBar(): Boolean = true
}
