/*
 * Feeding rules for the 计算 tab: daily food grams, the walk load warning and the 7-day food
 * switch (its start day kept per pet in MMKVStore).
 */
package com.ralrorix.petinfohelper.util

import java.util.concurrent.TimeUnit
import kotlin.math.roundToInt

object PetNutritionStore {
    private const val KEY_SWITCH_PREFIX = "food_switch_start_"

    /**
     * About 30 g per kg at up to 30 active minutes; each further 30 minutes adds 5%, and a
     * sterilised pet gets 10% less.
     */
    fun suggestDailyGrams(weightKg: Float, activityMin: Int, sterilized: Boolean): Int {
        val activity = 1f + (activityMin - 30).coerceAtLeast(0) / 30 * 0.05f
        val neuter = if (sterilized) 0.9f else 1f
        return (weightKg.coerceAtLeast(0f) * 30f * activity * neuter).roundToInt()
    }

    /**
     * The safe walk length is 60 minutes, 30 for pets under 6 months or from 7 years, 45 under
     * 3 kg, and half that at a risk score of 60 or more; planning longer gives a warning.
     */
    fun walkLoadWarning(weightKg: Float, ageMonths: Int, currentRiskScore: Int, plannedMin: Int): String? {
        var limit = when {
            ageMonths < 6 || ageMonths >= 84 -> 30
            weightKg < 3f -> 45
            else -> 60
        }
        if (currentRiskScore >= 60) limit /= 2
        return if (plannedMin > limit) "计划运动 $plannedMin 分钟，超出建议上限 $limit 分钟，请分段进行并注意补水。" else null
    }

    fun startFoodSwitch(petId: String) =
        MMKVStore.putString(KEY_SWITCH_PREFIX + petId, System.currentTimeMillis().toString())

    /** Days since the switch started (0 on the first day), or -1 when none is running. */
    fun foodSwitchDayIndex(petId: String, nowMs: Long = System.currentTimeMillis()): Int {
        val start = MMKVStore.getString(KEY_SWITCH_PREFIX + petId).toLongOrNull() ?: return -1
        return TimeUnit.MILLISECONDS.toDays(nowMs - start).toInt().coerceAtLeast(0)
    }
}
