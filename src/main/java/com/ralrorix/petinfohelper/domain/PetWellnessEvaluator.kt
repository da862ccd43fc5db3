/*
 * Turns one home check of five 0–100 scores into a HealthCheckRecord. evaluate clamps each score,
 * takes a weighted mean whose weights depend on species and age, subtracts a temperature penalty,
 * then rounds to a final score. The score, the weakest dimension and any critical temperature then
 * decide the risk level, the summary text and the care suggestions. bcsVerdict maps a 9-point body
 * condition score to text on its own. The object keeps no state, so calls can come in any order.
 */
package com.ralrorix.petinfohelper.domain

import com.ralrorix.petinfohelper.data.CareActionSuggestion
import com.ralrorix.petinfohelper.data.HealthCheckRecord
import com.ralrorix.petinfohelper.data.RiskLevel
import java.util.UUID
import kotlin.math.roundToInt

object PetWellnessEvaluator {
    const val CLINICAL_DISCLAIMER = "仅供居家照护参考，不替代执业兽医诊疗；如出现持续不适或呼吸/排尿异常请立即就医。"

    /** 单次体检评估输入 */
    data class EvalInput(
        val babyId: String,
        val species: String,
        val ageMonths: Int,
        val appetiteScore: Int,
        val hydrationScore: Int,
        val vitalityScore: Int,
        val coatScore: Int,
        val excretionScore: Int,
        val weightKg: Float? = null,
        val tempC: Float? = null,
        val note: String = "",
        val timestampMs: Long = System.currentTimeMillis()
    )

    /** 评估 5 维体征并生成综合风险与建议 */
    fun evaluate(input: EvalInput): HealthCheckRecord {
        // 非 "dog" 的物种一律按猫处理
        val isCat = !input.species.equals("dog", ignoreCase = true)
        /**
         * Zero or negative ages become 1, which counts as the puppy band and is also the age
         * stored in the record.
         */
        val ageMonths = input.ageMonths.coerceAtLeast(1)
        /**
         * 84 months is seven years; from that age vitality gets more weight.
         */
        val seniorBias = ageMonths >= 84
        val puppyBias = ageMonths < 6
        val weightAppetiteW = if (puppyBias) 0.28f else 0.24f
        val weightHydrationW = if (isCat) 0.22f else 0.18f
        val weightVitalityW = if (seniorBias) 0.25f else 0.22f
        val weightCoatW = 0.12f
        val weightExcretionW = (if (isCat) 0.22f else 0.19f) + (if (puppyBias) 0.03f else 0f)

        val appetite = input.appetiteScore.coerceIn(0, 100)
        val hydration = input.hydrationScore.coerceIn(0, 100)
        val vitality = input.vitalityScore.coerceIn(0, 100)
        val coat = input.coatScore.coerceIn(0, 100)
        val excretion = input.excretionScore.coerceIn(0, 100)

        /**
         * The weights are not fixed to add up to 1 (adult dog: 0.95, adult cat: 1.02), so dividing
         * by their sum keeps baseScore on the 0–100 scale; for example, all five scores at 80 give
         * exactly 80.
         */
        val weightSum = weightAppetiteW + weightHydrationW + weightVitalityW + weightCoatW + weightExcretionW
        var baseScore = (
            appetite * weightAppetiteW +
                hydration * weightHydrationW +
                vitality * weightVitalityW +
                coat * weightCoatW +
                excretion * weightExcretionW
            ) / weightSum

        val tempC = input.tempC
        var criticalTemp = false
        /**
         * A null temperature, or one outside the open range 30–45, skips the penalty and leaves
         * criticalTemp false, though the raw value is still stored.
         */
        if (tempC != null && tempC > 30f && tempC < 45f) {
            val criticalLow = 37.5f
            val criticalHigh = 39.6f
            val warnLow = if (isCat) 38.0f else 38.2f
            val warnHigh = 39.2f
            when {
                // The critical bounds are checked first and are inclusive; an adult dog at 39.3
                // falls only in the warning band and loses 8, so an 80 base becomes 72, which is
                // MODERATE.
                tempC >= criticalHigh || tempC <= criticalLow -> {
                    baseScore -= 18f
                    criticalTemp = true
                }
                tempC > warnHigh || tempC < warnLow -> baseScore -= 8f
                else -> Unit
            }
        }

        /**
         * The floor of 10 keeps a heavy temperature penalty from pushing the score below 10.
         */
        val score = baseScore.roundToInt().coerceIn(10, 100)
        /**
         * Coat is left out here and affects risk only through the coat <= 35 test.
         */
        val minDimension = minOf(appetite, hydration, vitality, excretion)
        val risk = when {
            // The first matching branch wins, so any HIGH trigger overrides the MODERATE checks.
            criticalTemp || minDimension <= 30 || score < 60 -> RiskLevel.HIGH
            minDimension <= 55 || score < 80 || coat <= 35 -> RiskLevel.MODERATE
            else -> RiskLevel.LOW
        }

        /**
         * Each dimension below 75 adds one suggestion, in a fixed order.
         */
        val suggestions = mutableListOf<CareActionSuggestion>()
        if (appetite < 75) {
            suggestions += CareActionSuggestion("食欲与进食复查", 2, "分少量多餐喂食并记录实际摄入克数")
        }
        if (hydration < 75) {
            suggestions += CareActionSuggestion("饮水增补监测", 2, "增加湿粮或流动水碗，记录每日水碗下降量")
        }
        if (vitality < 75) {
            suggestions += CareActionSuggestion("精神体温追踪", 1, "保持安静保暖环境，间隔 6 小时复测精神与体温")
        }
        if (coat < 75) {
            suggestions += CareActionSuggestion("被毛皮肤与耳道检查", 7, "检查局部红斑或皮屑，必要时佩戴伊丽莎白圈防舔")
        }
        if (excretion < 75) {
            suggestions += CareActionSuggestion("排泄与呼吸频次复查", 1, "拍照记录粪便性状与排尿次数，必要时携带样本就医")
        }
        /**
         * The routine check is added only when all five scores are 75 or higher.
         */
        if (suggestions.isEmpty()) {
            suggestions += CareActionSuggestion("例行体重与体况复核", 14, "当前五维体征平稳，保持每两周称重与常规驱虫节奏")
        }

        val summary = when (risk) {
            RiskLevel.LOW -> "五维体征综合 $score 分，居家状态平稳，建议维持当前科学喂养与定期驱虫护理。"
            RiskLevel.MODERATE -> "五维体征综合 $score 分，存在轻度波动项，建议 24~48 小时内按下方建议重点居家复查。"
            RiskLevel.HIGH -> "五维体征综合 $score 分，出现高关注风险信号，建议尽快携带近期记录联系执业兽医面诊。"
        }

        /**
         * The id is the first 8 characters of a random UUID; species is stored as either "cat" or
         * "dog", and the note is trimmed.
         */
        return HealthCheckRecord(
            id = "hlt_${UUID.randomUUID().toString().take(8)}",
            babyId = input.babyId,
            timestampMs = input.timestampMs,
            species = if (isCat) "cat" else "dog",
            ageMonths = ageMonths,
            totalScore = score,
            riskLevel = risk.name,
            appetiteScore = appetite,
            hydrationScore = hydration,
            vitalityScore = vitality,
            coatScore = coat,
            excretionScore = excretion,
            weightKg = input.weightKg,
            tempC = input.tempC,
            note = input.note.trim(),
            summary = summary,
            suggestions = suggestions,
            disclaimer = CLINICAL_DISCLAIMER,
            syncStatus = "PENDING"
        )
    }

    /** BCS 9 点分制描述 */
    fun bcsVerdict(bcs: Int): String = when (bcs.coerceIn(1, 9)) {
        // Out-of-range input is clamped first, so 0 reads as very lean and 12 as obesity risk.
        1, 2 -> "明显偏瘦（肋骨腰椎清晰突出，建议排查寄生虫并评估增重餐单）"
        3 -> "略微偏瘦（腰线明显，可适当上调 10% 每日热量）"
        4, 5 -> "理想体况（肋骨易触及但不可见，俯视有柔和腰线）"
        6, 7 -> "轻度超重（肋骨需按压触及，建议减少零食并增加互动消耗）"
        else -> "肥胖风险（腹部脂肪明显堆积，建议制定科学减重与关节保护计划）"
    }
}
