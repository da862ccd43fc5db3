/*
 * Shows one stored health check record as a report screen and offers actions to copy it, sync it,
 * or turn its suggestions into care schedules. onCreate reads the record id from the launching
 * intent, loads the record from HealthCheckStore, calls render once and then wires up the buttons.
 * The click handlers keep only recordId and load the record again from the store on every tap, so
 * they see whatever the sync step has written. After a sync, render runs again on the same views,
 * so every part of it must replace what it showed before rather than add to it.
 */
package com.ralrorix.petinfohelper.ui.toolbox

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope

import com.ralrorix.petinfohelper.R
import com.ralrorix.petinfohelper.data.CareSchedule
import com.ralrorix.petinfohelper.data.HealthCheckRecord
import com.ralrorix.petinfohelper.data.HealthDimension
import com.ralrorix.petinfohelper.data.HealthSyncStatus
import com.ralrorix.petinfohelper.data.MockHealthSyncRepository
import com.ralrorix.petinfohelper.data.RiskLevel
import com.ralrorix.petinfohelper.domain.PetWellnessEvaluator
import com.ralrorix.petinfohelper.ui.widget.ScoreArcGaugeView
import com.ralrorix.petinfohelper.ui.widget.WellnessRadarChartView
import com.ralrorix.petinfohelper.util.HealthCheckStore
import com.ralrorix.petinfohelper.util.PetProfileStore
import com.ralrorix.petinfohelper.util.SystemBars

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.UUID

import kotlinx.coroutines.launch

/**
 * 居家五维健康评估报告详情页：
 *   - 指针仪表盘展示综合健康分
 *   - 雷达图叠加本次与对比记录（若有）的评估分
 *   - 五项专项子评分 + 风险判定 + 摘要与可执行护理建议
 *   - 工具区：复制摘要 / 触发模拟归档回执同步 / 一键导入护理日程
 */
class HealthReportDetailActivity : AppCompatActivity() {

    /**
     * Set once in onCreate from the intent extra; the click handlers use it to load the current
     * record again.
     */
    private var recordId: String = ""
    private val syncRepo = MockHealthSyncRepository()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        SystemBars.enableEdgeToEdge(this)
        setContentView(R.layout.activity_health_report_detail)
        // The inset is applied as top padding to the top bar only; the bottom inset is left to the
        // layout.
        SystemBars.applySystemBarInsets(findViewById<View>(R.id.report_top_bar), bottom = false, top = true)

        findViewById<View>(R.id.btn_report_back).setOnClickListener { finish() }

        recordId = intent.getStringExtra(EXTRA_RECORD_ID).orEmpty()
        // If the store has no record for this id, the activity closes, and the return keeps render
        // and bindActions from running.
        val record = HealthCheckStore.getCheckById(recordId) ?: run {
            finish()
            return
        }
        render(record)
        bindActions()
    }

    private fun render(rec: HealthCheckRecord) {
        val risk = RiskLevel.fromName(rec.riskLevel)
        // The when covers all three risk levels and gives a pair: a background drawable for the
        // badge and a color resource that is used both for the gauge badge and for the badge text.
        val (badgeBg, badgeText) = when (risk) {
            RiskLevel.LOW -> R.drawable.bg_risk_low to R.color.risk_low_text
            RiskLevel.MODERATE -> R.drawable.bg_risk_mid to R.color.risk_mid_text
            RiskLevel.HIGH -> R.drawable.bg_risk_high to R.color.risk_high_text
        }

        findViewById<ScoreArcGaugeView>(R.id.gauge_report_score).setGauge(
            score = rec.totalScore.toFloat(),
            maxScore = 100f,
            scoreText = rec.totalScore.toString(),
            unitText = "健康分",
            labelText = risk.label,
            accentColorRes = badgeText
        )

        findViewById<TextView>(R.id.tv_report_risk_badge).apply {
            text = risk.badgeText
            setBackgroundResource(badgeBg)
            setTextColor(ContextCompat.getColor(this@HealthReportDetailActivity, badgeText))
        }

        // This formatter is also reused below for the sync time, so both timestamps show in the
        // same pattern.
        val timeFmt = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA)
        findViewById<TextView>(R.id.tv_report_time).text = "评估时间：${timeFmt.format(Date(rec.timestampMs))}"

        val vitalsBuilder = StringBuilder()
        // The check on "dog" ignores case, so "DOG" counts as a dog, and any other value, blank
        // included, gets the cat label.
        val speciesName = if (rec.species.equals("dog", true)) "犬类" else "猫咪"
        vitalsBuilder.append(speciesName).append(" · ").append(rec.ageMonths).append("月龄")
        // Weight and temperature are added only when they are not null. For example, a 12-month
        // cat with 4.2 kg and no temperature gives three parts joined by " · ".
        rec.weightKg?.let { vitalsBuilder.append(" · ").append(it).append("kg") }
        rec.tempC?.let { vitalsBuilder.append(" · ").append(it).append("℃") }
        findViewById<TextView>(R.id.tv_report_vitals).text = vitalsBuilder.toString()

        findViewById<View>(R.id.tv_report_demo).visibility =
            if (rec.isDemo) View.VISIBLE else View.GONE

        // 雷达图：本次评估与同宝宝列表中紧随其后的一条记录对比
        val all = HealthCheckStore.getChecks(rec.babyId)
        // The comparison series is the entry right after this record in the list returned for the
        // same babyId. If the record is last or not found (for example idx 2 of 3, or -1),
        // previous is null and only the current scores are drawn.
        val idx = all.indexOfFirst { it.id == rec.id }
        val previous: HealthCheckRecord? = if (idx >= 0 && idx + 1 < all.size) all[idx + 1] else null
        findViewById<WellnessRadarChartView>(R.id.radar_report).setData(
            shortLabels = HealthDimension.ALL.map { it.shortLabel },
            currentScores = rec.dimensionScoreList(),
            compareScores = previous?.dimensionScoreList()
        )

        // The note goes on its own line only when it has non-space text; otherwise just the
        // summary is shown.
        findViewById<TextView>(R.id.tv_report_summary).text =
            if (rec.note.isNotBlank()) "${rec.summary}\n备注：${rec.note}" else rec.summary

        // 护理建议
        val sugWrap = findViewById<LinearLayout>(R.id.ll_report_suggestions)
        // Clearing first matters because render runs again after each sync; without it, the
        // suggestion blocks would be added twice.
        sugWrap.removeAllViews()
        rec.suggestions.forEachIndexed { index, suggestion ->
            val block = LinearLayout(this).apply {
                orientation = LinearLayout.VERTICAL
                setPadding(dp(12), dp(10), dp(12), dp(10))
                setBackgroundResource(R.drawable.bg_clinical_tinted)
                layoutParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                ).apply {
                    // Only blocks after the first get a top margin, so there is spacing between
                    // blocks but none above the first one.
                    if (index > 0) topMargin = dp(8)
                }
            }
            block.addView(TextView(this).apply {
                text = "• ${suggestion.title}（建议每 ${suggestion.intervalDays} 天复查）"
                textSize = 13f
                setTypeface(typeface, Typeface.BOLD)
                setTextColor(ContextCompat.getColor(context, R.color.brand_primary_dark))
            })
            block.addView(TextView(this).apply {
                text = suggestion.reason
                textSize = 12f
                setPadding(0, dp(3), 0, 0)
                setTextColor(ContextCompat.getColor(context, R.color.text_secondary))
            })
            sugWrap.addView(block)
        }

        // 归档回执
        val synced = HealthSyncStatus.fromName(rec.syncStatus) == HealthSyncStatus.SYNCED
        // A sync time of zero or less falls back to the "just now" text instead of formatting the
        // epoch.
        val syncedAt = if (rec.syncedAtMs > 0L) timeFmt.format(Date(rec.syncedAtMs)) else "刚刚"
        // The synced form is shown only when the status is SYNCED and the receipt id is not blank;
        // in every other case the pending text is shown.
        findViewById<TextView>(R.id.tv_report_receipt).text = if (synced && rec.syncReceiptId.isNotBlank()) {
            "状态：${HealthSyncStatus.SYNCED.label}\n归档回执：${rec.syncReceiptId}\n同步时间：$syncedAt"
        } else {
            "状态：${HealthSyncStatus.PENDING.label}（点右上角可触发模拟归档回执）"
        }

        findViewById<TextView>(R.id.tv_report_disclaimer).text = rec.disclaimer.ifBlank {
            PetWellnessEvaluator.CLINICAL_DISCLAIMER
        }
    }

    private fun bindActions() {
        findViewById<View>(R.id.btn_report_import_care).setOnClickListener {
            val rec = HealthCheckStore.getCheckById(recordId) ?: return@setOnClickListener
            // If the record has a blank babyId, the current profile's id is used. If that is also
            // missing, the tap does nothing and shows no toast.
            val babyId = rec.babyId.ifBlank { PetProfileStore.currentProfile?.id.orEmpty() }
            if (babyId.isBlank()) return@setOnClickListener
            // Each tap creates one new schedule per suggestion, each with a fresh random id and a
            // start time of now. An interval of 0 or less is raised to 1 day.
            rec.suggestions.forEach { suggestion ->
                PetProfileStore.addSchedule(
                    CareSchedule(
                        id = UUID.randomUUID().toString(),
                        babyId = babyId,
                        type = "HEALTH_CHECK",
                        title = suggestion.title,
                        lastAt = System.currentTimeMillis(),
                        intervalDays = suggestion.intervalDays.coerceAtLeast(1),
                        done = false
                    )
                )
            }
            // The count in the toast is the number of suggestions in the record, even when that
            // number is 0.
            Toast.makeText(this, getString(R.string.mb_report_imported, rec.suggestions.size), Toast.LENGTH_LONG).show()
        }

        findViewById<View>(R.id.btn_report_copy).setOnClickListener {
            val rec = HealthCheckStore.getCheckById(recordId) ?: return@setOnClickListener
            val text = buildPlainSummary(rec)
            val clipboard = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            // The text copied is the fixed-format summary from buildPlainSummary, not the text
            // shown on screen.
            clipboard.setPrimaryClip(ClipData.newPlainText("pet_health_report", text))
            Toast.makeText(this, R.string.mb_report_copied, Toast.LENGTH_SHORT).show()
        }

        // The button stays disabled while the sync coroutine runs. lifecycleScope ties the
        // coroutine to this activity.
        findViewById<View>(R.id.btn_report_resync).setOnClickListener { btn ->
            btn.isEnabled = false
            (btn as? TextView)?.text = getString(R.string.mb_report_syncing)
            lifecycleScope.launch {
                val receipt = syncRepo.syncCheck(recordId)
                // The record is read from the store again after the sync and render runs again, so
                // the receipt section shows whatever the store now holds.
                HealthCheckStore.getCheckById(recordId)?.let { render(it) }
                btn.isEnabled = true
                (btn as? TextView)?.text = getString(R.string.mb_report_resync)
                Toast.makeText(
                    this@HealthReportDetailActivity,
                    "同步回执已更新：${receipt.receiptId}",
                    Toast.LENGTH_SHORT
                ).show()
            }
        }
    }

    /**
     * Builds six lines. The disclaimer here is always the fixed text, not rec.disclaimer, and a
     * blank receipt id is shown as "saved locally".
     */
    private fun buildPlainSummary(rec: HealthCheckRecord): String {
        val risk = RiskLevel.fromName(rec.riskLevel)
        return buildString {
            appendLine("【萌伴宠护册 · 居家五维健康评估摘要】")
            appendLine("综合健康分：${rec.totalScore} 分（${risk.badgeText}）")
            appendLine("分项：食欲 ${rec.appetiteScore} / 饮水 ${rec.hydrationScore} / 活力 ${rec.vitalityScore} / 被毛 ${rec.coatScore} / 排泄 ${rec.excretionScore}")
            appendLine("评估结论：${rec.summary}")
            appendLine("回执单号：${rec.syncReceiptId.ifBlank { "本地保存" }}")
            appendLine("提示：${PetWellnessEvaluator.CLINICAL_DISCLAIMER}")
        }
    }

    /**
     * The result is truncated toward zero. For example, at density 2.75, 12 dp becomes 33 px and 3
     * dp becomes 8 px.
     */
    private fun dp(v: Int): Int = (v * resources.displayMetrics.density).toInt()

    companion object {
        private const val EXTRA_RECORD_ID = "extra_record_id"

        // EXTRA_RECORD_ID is private, so building the intent here is how callers put the record id
        // under the key that onCreate reads.
        fun intent(context: Context, recordId: String): Intent =
            Intent(context, HealthReportDetailActivity::class.java)
                .putExtra(EXTRA_RECORD_ID, recordId)
    }
}
