/*
 * One triage question, with a flag marking whether a yes answer signals emergency.
 */
package com.ralrorix.petinfohelper.data

data class TriageQuestion(
    val prompt: String,
    val yesTriggersEmergency: Boolean,
    val yesHint: String,
)
