/*
 * Immutable data record of one saved calculation, tied to a babyId and stamped with a millisecond
 * timestamp.
 */
package com.ralrorix.petinfohelper.data

data class CalcArchiveEntry(
    val id: String,
    val babyId: String,
    val timestampMs: Long,
    val weightKg: Float,
    val feedGrams: Int,
    val waterMl: Int,
    val bcsScore: Int,
    val activityMin: Int,
    val summary: String
)
