/*
 * Holds one pet health-check result: five per-dimension scores with their total and risk level,
 * optional weight and temperature, advice text and suggestions, and sync fields that start as
 * "PENDING" with no receipt and zero sync time.
 */
package com.ralrorix.petinfohelper.data

data class HealthCheckRecord(
    val id: String,
    val babyId: String,
    val timestampMs: Long,
    val species: String,
    val ageMonths: Int,
    val totalScore: Int,
    val riskLevel: String,
    val appetiteScore: Int,
    val hydrationScore: Int,
    val vitalityScore: Int,
    val coatScore: Int,
    val excretionScore: Int,
    val weightKg: Float? = null,
    val tempC: Float? = null,
    val note: String = "",
    val summary: String = "",
    val suggestions: List<CareActionSuggestion> = emptyList(),
    val disclaimer: String = "",
    val syncStatus: String = "PENDING",
    val syncReceiptId: String = "",
    val syncedAtMs: Long = 0L,
    val isDemo: Boolean = false,
) {
    /**
     * Returns the five scores in the same order as HealthDimension.ALL, so index i pairs with
     * ALL[i].
     */
    fun dimensionScoreList(): List<Int> = listOf(
        appetiteScore,
        hydrationScore,
        vitalityScore,
        coatScore,
        excretionScore,
    )
}
