/*
 * Immutable value pairing a care action title with a day interval and reason.
 */
package com.ralrorix.petinfohelper.data

data class CareActionSuggestion(
    val title: String,
    val intervalDays: Int,
    val reason: String
)
